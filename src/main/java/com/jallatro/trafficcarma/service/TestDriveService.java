/*
 * Records a drive as GPX data and uploads it, together with a log, to Firebase Storage. This
 * happens only when the build flavor is in dsrc_build_flavors and the record preference is on.
 * setUp runs once after injection; startUp then registers this object as an application observer
 * and as a location listener. Each foregrounding starts a fresh Builder and resets the TimeStamper
 * log, and each location update then adds a waypoint. On backgrounding, the current address names
 * the file and the GPX is pretty-printed. It is uploaded only when it holds at least
 * minGPXLinesForSave waypoints, and the log follows only after a GPX upload.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.account.Credentials;
import com.jallatro.trafficcarma.data.account.UserClient;
import com.jallatro.trafficcarma.data.iface.IApplicationObserver;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.data.place.google.Address;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.monitoring.TimeStamper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import me.himanshusoni.gpxparser.GPXWriter;
import me.himanshusoni.gpxparser.modal.GPX;
import me.himanshusoni.gpxparser.modal.Metadata;
import me.himanshusoni.gpxparser.modal.Route;
import me.himanshusoni.gpxparser.modal.Track;
import me.himanshusoni.gpxparser.modal.TrackSegment;
import me.himanshusoni.gpxparser.modal.Waypoint;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Application lifecycle callbacks drive recording once addListeners has registered this instance.
 */
public class TestDriveService extends IApplicationObserver.SimpleApplicationObserver
{
    protected Context context;
    protected LocationService                          locationService;
    protected AuthService                              authService;
    protected TrafficCarmaService                      trafficCarmaService;
    protected ApplicationPreferences                   preferences;
    /**
     * Set from context in setUp and null before that, so isGpxEnabled and the lifecycle callbacks
     * need setUp to have run.
     */
    protected ITrafficCarmaApplication                 app                  = null;
    private ApplicationPreferences.PreferenceListenerFilterAdapter
                                                       preferenceListener   = null;
    /**
     * Null whenever recording was off at the last intialize; every use of it either checks for
     * null or runs only while recording is on.
     */
    private Builder                                    builder;
    private static final String                       FILENAME_DEFAULT     = "testdrive_file";
    /**
     * Two-digit month, day and year, followed by 24-hour hours, minutes and seconds.
     */
    private static final String                       FILEDATEFMT          = "MM-dd-yy:HH:mm:ss";
    /**
     * The slots are folder, timestamp, track name and extension. getFormattedFilename("x_y",
     * "gpx") yields "/gpx/<timestamp>_x_y.gpx", so the file type serves as both folder and
     * extension.
     */
    private static final String                       FORMATTED_FILENAME_TEMPLATE = "/%s/%s_%s.%s";
    /**
     * Eight slots, filled by buildDeviceUserCreds; the version code goes into a %d, so it must be
     * an integer type or String.format throws.
     */
    private static final String                       LOG_USERCREDS_TEMPLATE = "\n" +
                                                       "OS Version: %s\n" +
                                                       " Device Model:  %s\n" +
                                                       " App ID: %s\n" +
                                                       " App Version %d\n" +
                                                       " App Version Name %s\n" +
                                                       " Carma User ID %s\n" +
                                                       " Carma Username %s\n" +
                                                       " Email: %s";
    /**
     * Six slots, filled in getGPXDataBytes; the last one is the number of waypoints recorded this
     * session.
     */
    private static final String                       GPX_ROUTE_DESCRIPTION_TEMPLATE =
                                                       "Username: %s" + ", "
                                                     + "User ID: %s" + ", "
                                                     + "Email: %s" + ", "
                                                     + "Platform: Android" + ", "
                                                     + "App Version: %d" + ", "
                                                     + "App Version Name: %s" + " "
                                                     + "Waypoints: %d";
    private static final String                       APP_MIME_TYPE        = "application/octet-stream";
    private static final Logger log = LoggerFactory.getLogger(TestDriveService.class);
    /**
     * Offset zero, so file timestamps are in UTC whatever the device's zone.
     */
    private static final String UTC_DST_ZONE_OFFSET = "UTC-00";
    /**
     * Waypoints added since the last intialize; reset there and increased by the location
     * listener.
     */
    private        int noPointsAdded      = 0;

    /**
     * Must run once, after context and preferences are assigned; context has to implement
     * ITrafficCarmaApplication.
     */
    public void setUp()
    {
        app = (ITrafficCarmaApplication)context;
        String preferenceKey = context.getResources().getString(
                R.string.record_gpx_logs_key);
        preferenceListener = new ApplicationPreferences
                .PreferenceListenerFilterAdapter((sharedPreferences, key) -> {
                if( preferences.recordGPXAndLogs() )
                {
                    startUp();
                }
            }, preferenceKey);
        preferences.registerOnSharedPreferenceChangeListener( preferenceListener );
        // Covers the case where recording is already on at launch, before any preference change.
        startUp();
    }

    private void startUp()
    {
        // Nothing is registered while recording is off, so no lifecycle or location events reach
        // this object until the preference listener calls startUp.
        if( isGpxEnabled() )
        {
            addListeners();
            // Called directly so the first session's builder and log exist without waiting for a
            // foreground event.
            onForegrounded();
        }
    }

    public boolean isGpxEnabled() {
        // Evaluated on every call, so a preference change takes effect at the next location update
        // or lifecycle callback.
        return app.isApplicationFlavor( context.getResources().getStringArray( R.array.dsrc_build_flavors )) &&
                preferences.recordGPXAndLogs();
    }

    /**
     * Uses the same condition as isGpxEnabled, so GPX recording and log recording are always
     * switched together.
     */
    public boolean isLoggerEnabled() { return isGpxEnabled(); }

    public TestDriveService intialize( Builder builder) {
        // Cleared first so that a disabled state leaves builder null, which turns the setters and
        // the location listener into no-ops.
        this.builder = null;
        noPointsAdded = 0;
        if( isGpxEnabled() ) {
            this.builder = builder;
        }
        return this;
    }

    private String buildDeviceUserCreds()
    {
        authService.getLoggedInUser();
        // The username falls back to "???" when it is null or empty, while a null email is printed
        // as "null" by String.format.
        Credentials clientCreds = authService.getCredentials();
        return String.format(LOG_USERCREDS_TEMPLATE,
                Build.VERSION.RELEASE,
                getDeviceName(),
                app.getApplicationId(),
                app.getApplicationVersionCode(),
                app.getApplicationVersionName(),
                "???",
                StringUtils.defaultIfEmpty( clientCreds.username, "???"),
                clientCreds.email
        );
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "acme" with model "ACME X1" returns "ACME X1",
        // while model "Z9" returns "Acme Z9".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Fluent wrapper around one GPX object; it is created only through getNewBuilder, and every
     * method edits that object in place.
     */
    public static class Builder
    {
        private GPX     gpx     = null;
        private Builder() {
            gpx = new GPX();
        }
        public GPX getGpx() {
            return gpx;
        }
        public static Builder getNewBuilder() {
            return new Builder();
        }
        /**
         * Track names match case-insensitively, so with a track "Drive" present, addTrack("drive")
         * adds nothing. A null name skips the search and always adds an unnamed track.
         */
        public Builder addTrack(String name) {
            Set<Track> tracks = gpx.getTracks();
            boolean trackExists = false;
            if( !tracks.isEmpty() ) {
                Iterator<Track> refVal = tracks.iterator();
                while(!trackExists && null != name && refVal.hasNext()) {
                    trackExists = name.equalsIgnoreCase(refVal.next().getName());
                }
            }
            if(!trackExists) {
                Track track = new Track();
                if(null != name) { track.setName(name); }
                gpx.addTrack(track);
            }
            return this;
        }
        /**
         * Same matching rules as addTrack, applied to routes.
         */
        public Builder addRoute(String name) {
            Set<Route> routes = gpx.getRoutes();
            boolean routeExists = false;
            if( !routes.isEmpty() ) {
                Iterator<Route> refVal = routes.iterator();
                while(!routeExists && null != name && refVal.hasNext()) {
                    routeExists = name.equalsIgnoreCase(refVal.next().getName());
                }
            }
            if(!routeExists) {
                Route route = new Route();
                if(null != name) { route.setName(name); }
                gpx.addRoute(route);
            }
            return this;
        }
        /**
         * "Last" means the final element in the set's iteration order. When there are no tracks an
         * empty one is added, so the result is never null.
         */
        private Track getLastTrack() {
            Track result = null;
            Iterator<Track> refVal = gpx.getTracks().iterator();
            while(refVal.hasNext()) {
                result = refVal.next();
            }
            if(null == result) {
                result = new Track();
                gpx.addTrack(result);
            }
            return result;
        }
        /**
         * Same as getLastTrack but for routes; an empty route is created when none exist.
         */
        private Route getLastRoute() {
            Route result = null;
            Iterator<Route> refVal = gpx.getRoutes().iterator();
            while(refVal.hasNext()) {
                result = refVal.next();
            }
            if(null == result) {
                result = new Route();
                gpx.addRoute(result);
            }
            return result;
        }
        /**
         * Returns null when there are no top-level waypoints, which makes setFirstWayPointComment
         * a no-op.
         */
        private Waypoint getFirstWayPoint() {
            Waypoint result = null;
            Set<Waypoint> wpts = gpx.getWaypoints();
            if( null != wpts && !wpts.isEmpty() ) {
                Iterator<Waypoint> refVal = wpts.iterator();
                result = refVal.next();
            }
            return result;
        }
        public Builder setLastTrackName(String name) {
            Track track = getLastTrack();
            if(null != track) {
                // Each "&" becomes "and", so "A & B" is stored as "A and B"; a null name stays
                // null.
                track.setName(StringUtils.replace(name,"&","and"));
            }
            return this;
        }
        public Builder setLastRouteName(String name) {
            Route route = getLastRoute();
            if(null != route) {
                route.setName(StringUtils.replace(name,"&","and"));
            }
            return this;
        }
        public Builder setFirstWayPointComment( String comment ) {
            Waypoint wp = getFirstWayPoint();
            if(null != wp) {
                wp.setComment(comment);
            }
            return this;
        }
        /**
         * Creates a track first when none exists, then appends an empty segment to the last track.
         */
        public Builder addSegmentToLastTrack() {
            Set<Track> tracks = gpx.getTracks();
            Track lastTrack = null;
            if( tracks.isEmpty() ) {
                lastTrack = new Track();
                gpx.addTrack(lastTrack);
            } else {
                Iterator<Track> refVal = tracks.iterator();
                while(refVal.hasNext()) {
                    lastTrack = refVal.next();
                }
            }
            lastTrack.addTrackSegment(new TrackSegment());
            return this;
        }
        /**
         * Does nothing when there are no tracks. Otherwise it adds a segment if the last track has
         * none, then appends the point to that track's final segment.
         */
        public Builder addTrackPointToLastSegment( Double latitude, Double longitude ) {
            Track lastTrack = null;
            Iterator<Track> refVal = gpx.getTracks().iterator();
            while(refVal.hasNext()) {
                lastTrack = refVal.next();
            }
            if(null != lastTrack) {
                ArrayList<TrackSegment> segments = lastTrack.getTrackSegments();
                if( null == segments || segments.isEmpty() ) {
                    lastTrack.addTrackSegment(new TrackSegment());
                    segments = lastTrack.getTrackSegments();
                }
                TrackSegment lastSegment = segments.get( segments.size() - 1 );
                lastSegment.addWaypoint(new Waypoint(latitude,longitude));
            }
            return this;
        }
        /**
         * Adds a top-level waypoint, not a track or route point; location updates use this, and
         * getLineCountLessHeader counts these.
         */
        public Builder addWayPoint( Double latitude, Double longitude ) {
            gpx.addWaypoint( new Waypoint(latitude,longitude));
            return this;
        }
        /**
         * getLastRoute creates a route when none exists, so there is always a target.
         */
        public Builder addWayPointToLastRoute( Double latitude, Double longitude ) {
            Route lastRoute = getLastRoute();
            lastRoute.addRoutePoint(new Waypoint(latitude,longitude));
            return this;
        }
        /**
         * Metadata is created on first use and reused afterwards, here and in
         * setMetaDataDescription.
         */
        public Builder setMetaDataName( String name ) {
            Metadata mdata = gpx.getMetadata();
            if( null == mdata ) {
                gpx.setMetadata( new Metadata() );
                mdata = gpx.getMetadata();
            }
            mdata.setName( name );
            return this;
        }
        public Builder setMetaDataDescription( String description ) {
            Metadata mdata = gpx.getMetadata();
            if( null == mdata ) {
                gpx.setMetadata( new Metadata() );
                mdata = gpx.getMetadata();
            }
            mdata.setDesc( description );
            return this;
        }
    }

    /**
     * Requires a non-null builder; onBackgrounded calls this only while recording is on and
     * catches any exception it throws. Each call overwrites the metadata description with the user
     * details and the current waypoint count, then serialises the GPX to bytes.
     */
    public byte[] getGPXDataBytes() throws Exception {
        UserClient client = trafficCarmaService.getUserClient();
        // Create the metadata that describes this test drive session
        String mdata = String.format(GPX_ROUTE_DESCRIPTION_TEMPLATE,
                client.username,   client.clientId,
                client.email,
                app.getApplicationVersionCode(),
                app.getApplicationVersionName(), noPointsAdded);
        this.builder.setMetaDataDescription( mdata );
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        new GPXWriter().writeGPX(this.builder.getGpx(), byteStream);
        return byteStream.toByteArray();
    }

    private void saveToCloudStorage(String filename, byte[] data) throws Exception
    {
        // Both checks share one condition, so this is false only when recording is off.
        if( isGpxEnabled() || isLoggerEnabled() ) {
            // Create a storage reference from our app
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            // The path is resolved from the storage root. The upload runs asynchronously, so this
            // method returns before the upload finishes.
            UploadTask uploadTask = storageRef.child(filename).putStream(byteStream,
                    new StorageMetadata.Builder()
                            .setContentType(APP_MIME_TYPE)
                            .build());
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // After a successful upload, the uploaded bytes are written line by line to
                    // the debug log.
                    logBytes(data);
                }
            });
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    try {
                        // Rethrowing into the catch sends the upload error to the debug log along
                        // with its stack trace.
                        throw exception;
                    } catch( Exception exp1 ) {
                        log.debug(exp1.getMessage(),exp1);
                    }
                }
            });
        }
    }

    private void logBytes(byte[] data) {
        // new String(data) decodes the bytes with the platform default charset.
        BufferedReader reader = new BufferedReader(new StringReader(new String(data)));

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                log.debug(line);
            }
        } catch (Exception e) {
            log.debug(e.getMessage(),e);
        }
    }

    /**
     * The timestamp is taken at call time, so the GPX and log uploads each compute their own.
     */
    private String getFormattedFilename(String trackName, String fileType) {
        return String.format( FORMATTED_FILENAME_TEMPLATE,
                fileType,
                LocalDateTime.now(ZoneId.of(UTC_DST_ZONE_OFFSET ))
                        .format( DateTimeFormatter.ofPattern( FILEDATEFMT ) ),
                trackName, fileType );
    }

    /**
     * indent is the number of spaces per level, passed through the Apache indent-amount output
     * property. Line endings are normalised to "\n", and any transform failure is rethrown as an
     * unchecked exception.
     */
    public static String formatPrettyXML(String input, String indent) {
        Source xmlInput = new StreamSource( new StringReader(input));
        StringWriter stringWriter = new StringWriter();
        StreamResult xmlOutput = new StreamResult(stringWriter);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", indent );
            transformer.transform(xmlInput, xmlOutput);
            return xmlOutput.getWriter().toString().replace("\r\n","\n" );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts only lines containing "<wpt". Once formatPrettyXML has indented the document, each
     * waypoint element starts its own line, so 12 location updates give 12, and header or metadata
     * lines are not counted.
     */
    public static long getLineCountLessHeader(String input) {
        StringReader stringReader = new StringReader(input);
        BufferedReader reader = new BufferedReader(stringReader);
        return reader.lines().filter(line -> line.contains("<wpt")).count();
    }

    /**
     * This setter and the three below do nothing while recording is off or before a session
     * builder exists.
     */
    public void setMetaDataName( String name ) {
        if( isGpxEnabled() && null != builder ) {
            builder.setMetaDataName( name );
        }
    }

    public void setTrackName( String trackname ) {
        if( isGpxEnabled() && null != builder ) {
            builder.setLastTrackName( trackname );
        }
    }

    public void setLastRouteName( String lastRouteName ) {
        if( isGpxEnabled() && null != builder ) {
            builder.setLastRouteName( lastRouteName );
        }
    }

    public void setFirstWayPointComment( String comments ) {
        if( isGpxEnabled() && null != builder ) {
            builder.setFirstWayPointComment(comments);
        }
    }

    /**
     * With fewer waypoint lines than this, nothing is uploaded, neither GPX nor log.
     */
    private int minGPXLinesForSave = 10;

    private LocationListenerAndroidAdapter myLocationListener =
            new LocationListenerAndroidAdapter() {

                @Override
                public void locationUpdate(Location location) {
                    // Points are dropped while recording is off or before the first intialize;
                    // each accepted point becomes a top-level waypoint and is counted.
                    if( isGpxEnabled() && null != builder) {
                        builder.addWayPoint(location.getLatitude(), location.getLongitude() );
                        ++noPointsAdded;
                    }
                }

            };

    @Override
    public void onBackgrounded() {
        // Recording is checked at the moment of backgrounding, not at the start of the session.
        if( isGpxEnabled() || isLoggerEnabled() ) {
            // Location updates are started before the address of the current position is looked
            // up.
            locationService.startUpdates();
            locationService.getAddressListForCurrentLocation()
                    .subscribe(addresses -> {
                        // An empty address list ends the handler here, with nothing saved.
                        if( addresses.size() > 0 ) {
                            Address address = addresses.get( 0 );
                            String filename = FILENAME_DEFAULT;
                            String addressParts[] = address.formattedAddress.split( "," );
                            boolean shouldWriteLog = false;
                            // With at least three comma-separated parts, the second and third name
                            // the file; otherwise FILENAME_DEFAULT is kept. Spaces become
                            // underscores before the trim, so "a, b c, d" gives "_b_c__d".
                            if( addressParts.length >= 3 ) {
                                filename = String.format( String.format( "%s_%s",
                                        StringUtils.replace( addressParts[ 1 ], " ", "_" ).trim(),
                                        StringUtils.replace( addressParts[ 2 ], " ", "_" ).trim() ) );
                            }
                            if( isGpxEnabled() ) {
                                try {
                                    String gpxData = formatPrettyXML( new String( getGPXDataBytes() ), "3" );
                                    // With minGPXLinesForSave at 10, a session of 9 waypoints
                                    // uploads nothing, while 10 or more uploads the GPX.
                                    if ( getLineCountLessHeader( gpxData ) >= minGPXLinesForSave ) {
                                        saveToCloudStorage( getFormattedFilename( filename, "gpx" ),
                                                gpxData.getBytes() );
                                        shouldWriteLog = true;
                                    }
                                    // The log is uploaded only after a GPX upload has been
                                    // started, so short sessions leave no log file.
                                    if( isLoggerEnabled() && shouldWriteLog ) {
                                        saveToCloudStorage( getFormattedFilename( filename, "log"),
                                                TimeStamper.getDefaultTimeStamps());
                                    }

                                } catch ( Exception exp ) {
                                    // Errors while building or formatting the GPX, or while
                                    // starting an upload, end up here; later upload failures are
                                    // logged by the failure listener.
                                    log.debug( "Error saving GPX and logs", exp );
                                }
                            }
                        }
                    } );
        }
    }

    @Override
    public void onForegrounded() {
        // A new builder discards the previous session's points and resets noPointsAdded.
        if( isGpxEnabled() ) {
            intialize( Builder.getNewBuilder());
        }
        if( isLoggerEnabled() ) {
            // Clear any existing log entries before recording this session
            TimeStamper.clear();
            // The first entry of the new session records the device, app and user details.
            TimeStamper.mark( "TestDriveService", buildDeviceUserCreds());
        }
    }

    @Override
    public void onDestroyed() {
        // Removes the registrations made in setUp and addListeners, so this object receives no
        // further events.
        super.onDestroyed();
        app.removeObserver( this );
        locationService.removeOnLocationUpdateListener(myLocationListener);
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void addListeners() {
        // Requires setUp to have set app; runs from startUp each time recording is switched on.
        app.addObserver( this );
        locationService
                .addOnLocationChangedListener(myLocationListener);
    }
}
