/*
 * Tracks the driver's position against either a user-selected route or the set of key routes, and
 * publishes drive status, traffic, location-on-route, incident, signal-intersection and TIMS
 * events to registered observers. Location samples enter through locationUpdate, which hands only
 * the newest one to a single daemon LocationProcessor thread through a one-slot deque. That thread
 * snaps the sample to a route, updates the route and incident histories, and calls back into the
 * outer service's setters and notify methods, so most notifications run on that thread.
 * onPostInject must run after the dependency fields are filled, because it reads configuration,
 * starts the thread and registers with the location service. setSelectedRoute resets the processor
 * and replays the last known location so a new route is evaluated at once.
 */
package com.jallatro.trafficcarma.service;

import android.location.Location;

import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter;
import com.jallatro.comtechmap.adapters.PolyUtilLocation;
import com.jallatro.comtechmap.adapters.SphericalUtilCoordinates;
import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.data.dsrc.SignalIntersection;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.tims.Geometry;
import com.jallatro.trafficcarma.data.dsrc.tims.Part;
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage;
import com.jallatro.trafficcarma.data.iface.IInRangeIncidentObserver;
import com.jallatro.trafficcarma.data.iface.dsrc.IApproachingIntersectionObserver;
import com.jallatro.trafficcarma.data.iface.dsrc.IApproachingTIMSLocationObserver;
import com.jallatro.trafficcarma.data.iface.dsrc.IIntersectionLaneChange;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.data.route.Point;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.service.voice.tts.TextToSpeechService;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.MapUtils;
import com.jallatro.trafficcarma.util.ObjectUtils;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.StringUtils;
import com.jallatro.trafficcarma.util.collection.IdentityList;
import com.jallatro.trafficcarma.util.collection.WeakCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered with locationService in onPostInject, which delivers new locations through the
 * overridden locationUpdate.
 */
public class TravelModeService extends LocationListenerAndroidAdapter
{
    private Logger log = LoggerFactory.getLogger(TravelModeService.class.getName());

    /**
     * ARRIVED and ON_ROUTE come only from the user-route branch of the processor. ON_MAJOR comes
     * only from the key-route branch. NO_ROUTE is the initial value and is restored when the route
     * is cleared.
     */
    public enum RouteDriveStatus
    {
        NO_ROUTE,      // No route is selected for the app
        ON_ROUTE,      // Our current location is on the selected route
        OFF_ROUTE,     // Not following the "on route" rules
        ARRIVED,       // The user has arrived at their destination
        ON_MAJOR       // No user-selected route; the location is matched against the key routes
    }

    /**
     * Each observer set is built on LinkedHashSet, so an observer added twice is held once and
     * notified in insertion order. diagnosticService is added here by onPostInject.
     */
    private WeakCollection<ITravelModeObserver> travelModeObservers =
        new WeakCollection<>(LinkedHashSet.class);

    //to receive information about incidents near the user's current location
    private WeakCollection<IInRangeIncidentObserver> incidentObservers =
        new WeakCollection<>(LinkedHashSet.class);

    //to receive information about approaching DSRC intersections
    private WeakCollection<IApproachingIntersectionObserver> approachingIntersectionObservers =
        new WeakCollection<>(LinkedHashSet.class);

    //to receive information about approaching TIMSLocations
    private WeakCollection<IApproachingTIMSLocationObserver> approachingTIMSLocationObservers =
        new WeakCollection<>(LinkedHashSet.class);

    /**
     * None of the dependency fields below are assigned in this class. They must be set before
     * onPostInject, which dereferences most of them immediately.
     */
    protected RouteUtils routeUtils;

    protected RouteHistory routeHistory;

    protected IncidentService incidentService;

    protected TextToSpeechService ttsService;

    protected LocationService locationService;

    protected DiagnosticService diagnosticService;

    protected KeyRoutePairService keyRoutePairService;

    protected IncidentHistory incidentHistory;

    protected TrafficCarmaService carmaService;

    protected ApplicationProperties properties;

    protected ApplicationPreferences preferences;

    SignalIntersectionService signalIntersectionService;
    TIMSLocationService timsLocationService;

    /**
     * Changed through setCurrentDriveStatus, which notifies only on a real change.
     * setSelectedRoute also assigns it directly and then always notifies.
     */
    private RouteDriveStatus currentDriveStatus = RouteDriveStatus.NO_ROUTE;
    /**
     * The processor thread copies this into its own field at the start of each iteration, so a
     * route change affects the next location it takes, not the one in progress.
     */
    private Route selectedRoute;
    private RouteTraffic currentTraffic;
    private LocationOnRoute currentLocationOnRoute;
    /**
     * Both thresholds are compared with Location.distanceTo results, so they are in metres. A
     * distance to the last route point below arrivalThreshold means ARRIVED. Being within
     * endOfRouteThreshold of either end counts as ON_ROUTE.
     */
    private float endOfRouteThreshold;
    private float arrivalThreshold;
    @SuppressWarnings("UnusedDeclaration") private float onRouteThreshold;
    /**
     * Seeded from preferences here, but reloaded from preferences for every lane segment checked.
     * It is also the tolerance for the TIMS polyline and centre-point tests.
     */
    private int dsrcLaneThreshold;
    /**
     * Largest allowed difference, in degrees, between the travel bearing and a lane's direction.
     */
    private float dsrcBearingThreshold;
    /**
     * Lane group of the ingress lane currently being approached, or null when no intersection is
     * being approached.
     */
    private List<SignalLane> approachingLanes;
    /**
     * Last non-null location received; setSelectedRoute feeds it back to the processor.
     */
    private Location currentLocation;
    private LocationProcessor locationProcessor;
    private String newIncidentIntroUrl;
    private String incidentsOnThisRoadwayUrl;
    private String nextIncidentUrl;
    AudioPlayerService audioPlayerService;

    /**
     * Order matters here. Thresholds and URLs are loaded before the thread starts, and the thread
     * is created before the listener is registered and before the last location is pushed, because
     * locationUpdate calls add on locationProcessor.
     */
    protected void onPostInject()
    {
        travelModeObservers.add(diagnosticService);
        newIncidentIntroUrl = properties.getProperty("newIncidentIntroUrl");
        endOfRouteThreshold = properties.getFloatProperty("endOfRouteThreshold");
        arrivalThreshold = properties.getFloatProperty("arrivalThreshold");
        // The two navigation clips are built by prefixing the service root URL.
        // newIncidentIntroUrl is used exactly as configured.
        incidentsOnThisRoadwayUrl = carmaService.getRootUrl()
            + properties.getProperty("incidentsOnThisRoadwayUrl");
        nextIncidentUrl = carmaService.getRootUrl()
            + properties.getProperty("nextIncidentUrl");
        onRouteThreshold = properties.getFloatProperty("onRouteThreshold");
        dsrcLaneThreshold = preferences.getDSRCIntersectionThreshold();
        dsrcBearingThreshold = properties.getFloatProperty("dsrcBearingThreshold");
        locationProcessor = new LocationProcessor();
        locationProcessor.start();
        locationService.addOnLocationChangedListener(this);
        // The last location may be null on a fresh start; locationUpdate simply ignores it.
        locationUpdate(locationService.getLastLocation());
    }

    private void onSelectedRouteChanged()
    {
        for (ITravelModeObserver o : travelModeObservers)
            o.onSelectedRouteChanged(selectedRoute);
    }

    /**
     * Called only from the user-route branch of the processor. Queues the intro clip followed by
     * each incident's own report URL, skipping null or empty ones. An empty collection queues
     * nothing, not even the intro.
     */
    void onNewIncidents(Collection<Incident> incidents)
    {
        if (incidents.size() == 0)
            return;

        audioPlayerService.queueUrl(newIncidentIntroUrl);
        for (Incident incident : incidents)
        {
            String url = incident.audioReportUrl;
            if (!StringUtils.isNullOrEmpty(url))
                audioPlayerService.queueUrl(url);
        }
    }

    protected void onRouteDriveStatusChanged()
    {
        for (ITravelModeObserver o : travelModeObservers)
            o.onRouteDriveStatusChanged(currentDriveStatus);
    }

    protected void onRouteTrafficChanged()
    {
        for (ITravelModeObserver o : travelModeObservers)
            o.onRouteTrafficChanged(currentTraffic);
    }

    protected void onLocationOnRouteChanged()
    {
        for (ITravelModeObserver o : travelModeObservers)
            o.onLocationOnRouteChanged(currentLocationOnRoute);
    }

    /**
     * Audio is queued only when the player is idle, so nothing is stacked behind playback already
     * in progress. Observers are notified either way.
     */
    protected void onIncidentsInRange(Collection<Incident> incidents)
    {
        if (incidents.size() == 0)
            return;

        if (!audioPlayerService.isPlaying())
        {
            for (Incident incident : incidents)
            {
                String url = incidentService.getAudioUrl(incident);
                if (!StringUtils.isNullOrEmpty(url))
                    audioPlayerService.queueUrl(url);
            }
        }

        for (IInRangeIncidentObserver o : incidentObservers)
            o.onIncidentsInRange(incidents);
    }

    protected void onIncidentsOutOfRange(Collection<Incident> incidents)
    {
        if (incidents.size() == 0)
            return;

        for (IInRangeIncidentObserver o : incidentObservers)
            o.onIncidentsOutOfRange(incidents);
    }

    /**
     * A null list means the driver is no longer approaching any intersection.
     */
    protected void onApproachingIntersectionChanged(List<SignalLane> lanesAtIntersection)
    {
        for (IApproachingIntersectionObserver o : approachingIntersectionObservers)
            o.onApproachingIntersectionChange(lanesAtIntersection);
    }

    /**
     * Only observers that also implement IIntersectionLaneChange receive this. An empty Optional
     * means no lane is near.
     */
    protected void onIntersectionLaneChange(Optional<SignalLane> optionalNewLane)
    {
        for (IApproachingIntersectionObserver o : approachingIntersectionObservers)
        {
            if (o instanceof IIntersectionLaneChange)
                ((IIntersectionLaneChange)o).onIntersectionLaneChange(optionalNewLane);
        }
    }

    /**
     * Builds one playlist: the roadway intro, then each incident's URL, with the next-incident
     * clip between them. For three incidents this gives intro, a1, next, a2, next, a3, which is
     * six URLs. The list is played in one playUrls call instead of being queued one by one.
     */
    protected void playMajorIncidentAudio(Collection<Incident> incidents)
    {
        if (incidents.isEmpty())
            return;

        ArrayList<String> urls = new ArrayList<>();
        urls.add(incidentsOnThisRoadwayUrl);
        Iterator<Incident> it = incidents.iterator();
        while (it.hasNext())
        {
            Incident incident = it.next();
            urls.add(incidentService.getAudioUrl(incident));
            if (it.hasNext())
                urls.add(nextIncidentUrl);
        }

        audioPlayerService.playUrls(urls);
    }

    @Override
    public void locationUpdate(Location location)
    {
        // A null location is dropped and does not overwrite currentLocation.
        LocationProcessor processor = locationProcessor;
        if (location == null)
            return;
        currentLocation = location;
        processor.add(location);
    }

    /**
     * Single background consumer of location samples. It reuses one LocationOnRoute across
     * iterations, so the key route matched last time carries into the next search. It works
     * against its own snapshot of the selected route.
     */
    private class LocationProcessor extends Thread
    {
        private final Logger log = LoggerFactory.getLogger(LocationProcessor.class);
        /**
         * Capacity one, so at most one pending sample exists. Older samples are discarded, not
         * queued.
         */
        private final BlockingDeque<Location> location;
        private final LocationOnRoute locationOnRoute;
        /**
         * Shadows the outer selectedRoute. getRouteDriveStatus and getRouteTraffic read this
         * snapshot, not the live field.
         */
        private Route selectedRoute;
        /**
         * A non-null value means an intersection is being tracked. It blocks detection of a new
         * one until a sample with no lane in range clears it.
         */
        private SignalIntersection lastDetectedIntersection;
        private SignalLane previousClosestLane = null;
        private SignalLane currentClosestLane = null;

        public LocationProcessor()
        {
            locationOnRoute = new LocationOnRoute();
            location = new LinkedBlockingDeque<>(1);
            // Daemon, so this endless loop does not keep the process alive on its own.
            this.setDaemon(true);
            this.setName("LocationProcessor");
        }

        @Override
        @SuppressWarnings("ConstantConditions")
        public void run()
        {
            while (true)
            {
                try
                {
                    // Blocks until a sample arrives. An interrupt raised while waiting here lands
                    // in the InterruptedException handler below.
                    Location location = this.location.take();
                    selectedRoute = TravelModeService.this.selectedRoute;
                    locationOnRoute.setLocation(location);
                    // The modulo keeps the stored bearing below 360 degrees.
                    locationOnRoute.setBearing(location.getBearing()%360);

                    // The route type picks the mode. A MyRoute is followed directly; any other
                    // route, or null, falls through to key-route matching.
                    if (selectedRoute instanceof MyRoute)
                    {
                        //The user has intentionally selected a route.
                        locationOnRoute.route = selectedRoute;
                        // snapPoint updates locationOnRoute in place, as the found/notFound checks
                        // elsewhere in this class rely on.
                        routeUtils.snapPoint(locationOnRoute);
                        routeHistory.add(locationOnRoute);
                        // The published location comes from routeHistory after the new point is
                        // added, not from the raw snapped point.
                        setCurrentLocationOnRoute(routeHistory.getLocationOnRoute());
                        // Must follow routeHistory.add, because getRouteDriveStatus asks
                        // routeHistory whether the driver is on route.
                        RouteDriveStatus routeDriveStatus = getRouteDriveStatus();
                        setCurrentDriveStatus(routeDriveStatus);

                        if (routeDriveStatus == RouteDriveStatus.OFF_ROUTE)
                            //we are off route, clear the location. This occurs if the location has
                            // previously been snapped to the selected route
                            locationOnRoute.clearPoint();

                        // This call fills the incident collections read afterwards: newIncidents
                        // here, incidentsToEndOfRoute in the other branch, and the in-range and
                        // out-of-range sets below.
                        incidentHistory.update(locationOnRoute, routeDriveStatus);
                        if (!incidentHistory.newIncidents.isEmpty())
                            onNewIncidents(incidentHistory.newIncidents);
                    }
                    else
                    {
                        //The user is not explicitly viewing a route.  Here we need
                        //to attempt to match the user to the key routes.
                        searchForClosestKeyRoute();
                        // When no key route was near, searchForClosestKeyRoute has cleared the
                        // point, so history receives an unsnapped location.
                        routeHistory.add(locationOnRoute);
                        setCurrentLocationOnRoute(routeHistory.getLocationOnRoute());
                        // Key-route mode only ever reports OFF_ROUTE or ON_MAJOR.
                        RouteDriveStatus routeDriveStatus
                            = routeHistory.isOffRoute() ? RouteDriveStatus.OFF_ROUTE
                                                        : RouteDriveStatus.ON_MAJOR;
                        setCurrentDriveStatus(routeDriveStatus);

                        incidentHistory.update(locationOnRoute, routeDriveStatus);

                        //Alert the user by audio that there are major incidents on this route.
                        if (routeHistory.isNewlyOnRoute()
                            && routeHistory.getLocationOnRoute().route.incidentCount > 0)
                        {
                            // Plays only on the transition onto a key route, and only when that
                            // route reports at least one incident.
                            playMajorIncidentAudio(incidentHistory.incidentsToEndOfRoute);
                        }
                    }

                    // Intersection and TIMS searches run for every sample in both modes, each
                    // gated by its service being enabled.
                    if (signalIntersectionService.isEnabled())
                        searchForApproachingIntersection(location);

                    if (timsLocationService.isEnabled())
                        searchForApproachingTIMSLocation(location);

                    // Out-of-range incidents are reported before in-range ones for the same
                    // sample.
                    if (!incidentHistory.outOfRangeIncidents.isEmpty())
                        onIncidentsOutOfRange(incidentHistory.outOfRangeIncidents);

                    if (!incidentHistory.inRangeIncidents.isEmpty())
                        onIncidentsInRange(incidentHistory.inRangeIncidents);
                }
                catch(InterruptedException e)
                {
                    // A reset from setSelectedRoute surfaces here. Route state and history are
                    // dropped, and the loop continues, so the thread survives the reset.
                    selectedRoute = null;
                    locationOnRoute.clear();
                    routeHistory.clear();
                }
                catch(Exception e)
                {
                    // Any other failure is logged and the loop goes on to the next sample.
                    this.log.error("An execptected error has occurred in the location " +
                        "processor. Attempting to continue", e);
                }
            }
        }

        /**
         * Snaps the current position to both directions of every non-custom key route pair and
         * collects each success in a TreeMap keyed by snap distance. The previously matched key
         * route is re-snapped and added last, so it wins exact distance ties. For example,
         * direction 1 at 30.0 m and direction 2 at 8.0 m leaves 8.0 as the first entry, and that
         * candidate is copied. Returns whether any route was matched.
         */
        private boolean searchForClosestKeyRoute()
        {
            TreeMap<Float, LocationOnRoute> nearbyKeyRoutes = new TreeMap<>();
            Iterable<KeyRoutePair> routePairs = (IdentityList) keyRoutePairService.getCurrent();

            //check both directions of all routes to see if the current location can be snapped
            // to them.  If it can be snapped, add it to the nearby key routes
            for (KeyRoutePair routePair : routePairs)
            {
                if (routePair.isCustom)
                    //custom routes are skipped
                    continue;

                // Each candidate is a fresh object, so a failed snap never disturbs the shared
                // locationOnRoute.
                LocationOnRoute lr = new LocationOnRoute(locationOnRoute.getLocation(),
                    locationOnRoute.getBearing(), routePair.route1);
                routeUtils.snapPoint(lr);
                if (!lr.notFound())
                    nearbyKeyRoutes.put(lr.getDistance(), lr);

                lr = new LocationOnRoute(locationOnRoute.getLocation(),
                    locationOnRoute.getBearing(), routePair.route2);
                routeUtils.snapPoint(lr);
                if (!lr.notFound())
                    nearbyKeyRoutes.put(lr.getDistance(), lr);
            }

            //Add the current route if it was previously existing
            if (locationOnRoute.found() && locationOnRoute.isKeyRoute())
            {
                routeUtils.snapPoint(locationOnRoute);
                if (locationOnRoute.found())
                    nearbyKeyRoutes.put(locationOnRoute.getDistance(), locationOnRoute);
            }

            //Pick the closest route; the map is sorted by distance.
            if (nearbyKeyRoutes.isEmpty())
            {
                // No key route within reach. The point is cleared so downstream history sees the
                // driver as off any route.
                locationOnRoute.clearPoint();
                return false;
            }
            // Copies into the existing object instead of replacing it, because locationOnRoute is
            // final and reused across iterations.
            locationOnRoute.copy(nearbyKeyRoutes.firstEntry().getValue());
            return true;
        }

        /**
         * On route or arrived, traffic is computed from the current position onward. Otherwise it
         * covers the whole selected route.
         */
        private RouteTraffic getRouteTraffic(RouteDriveStatus status)
        {
            //when on the route or arrived, the traffic is taken relative to the current location
            return ((status == RouteDriveStatus.ON_ROUTE || status == RouteDriveStatus.ARRIVED)
                ? routeUtils.getTraffic(selectedRoute, locationOnRoute)
                : routeUtils.getTraffic(selectedRoute));
        }

        /**
         * Checks run in a fixed order: missing data gives NO_ROUTE, then arrival, then the
         * history's on-route verdict, then closeness to either end. For example, with
         * arrivalThreshold 30 and endOfRouteThreshold 100, a point 60 m from the last point while
         * history reports off route is not ARRIVED but lies within 100 m of the end, so it returns
         * ON_ROUTE.
         */
        private RouteDriveStatus getRouteDriveStatus()
        {
            if (locationOnRoute.getLocation() == null
               || selectedRoute == null
               || locationOnRoute == null
               || selectedRoute.points == null
               || selectedRoute.points.isEmpty())
                return RouteDriveStatus.NO_ROUTE;

            //Simple distance comparison against the route's end points
            Location lastPoint = selectedRoute.points.get(selectedRoute.points.size()-1);
            if (locationOnRoute.getLocation().distanceTo(lastPoint) < arrivalThreshold)
                return RouteDriveStatus.ARRIVED;

            if (routeHistory.isOnRoute())
                return RouteDriveStatus.ON_ROUTE;

            // Being near the start or the end counts as on route even when history disagrees,
            // which covers joining or leaving the route.
            Location firstPoint = selectedRoute.points.get(0);
            return (locationOnRoute.getLocation().distanceTo(firstPoint) < endOfRouteThreshold
                || locationOnRoute.getLocation().distanceTo(lastPoint) < endOfRouteThreshold)
                ? RouteDriveStatus.ON_ROUTE : RouteDriveStatus.OFF_ROUTE;
        }

        /**
         * Brute-force scan of every segment of every lane of every current intersection. It keeps
         * the nearest segment within dsrcLaneThreshold whose direction matches, then updates the
         * approach state from that lane.
         */
        private void searchForApproachingIntersection(Location location)
        {
            //A point that we move around to check where it interects with the lanes of all
            //SignalIntersections
            Point testPoint = new Point(location);
            SignalLane minLane = null;
            SignalIntersection minIntersection = null;
            double minDistance = Double.MAX_VALUE;

            //Brute force search through the lanes of all current intersections
            for (SignalIntersection intersection : (List<SignalIntersection>) (List) signalIntersectionService.getCurrent())
            {
                for (Map.Entry<Integer, List<SignalLane>> laneGroup : intersection.laneGroups.entrySet())
                {
                    for (SignalLane lane : laneGroup.getValue())
                    {
                        //Compare the user's bearing to the average bearing of the lane
                        //(reversed for egress lanes) and skip lanes heading another way.
                        if (location.getBearing() != 0.0d)
                        {
                            // Egress lanes are flipped by 180 degrees before comparing. The
                            // difference is then wrapped to the short way round: a bearing of 350
                            // against a lane of 10 gives 340, which wraps to 20.
                            double bearing = lane.isIngress
                                ? lane.averageBearing
                                : (lane.averageBearing+180) % 360;
                            double bdiff = Math.abs(location.getBearing()-bearing);
                            bdiff = ((bdiff > 180) ? (360-bdiff) : bdiff);
                            if (bdiff > dsrcBearingThreshold)
                                //the user is not pointing in the correct direction of the SignalLane
                                continue;
                        }

                        //find the closest point.  Checking only the iMax-1 because we are using
                        //i+1 when calculating the nearest point on the line
                        int iMax = lane.points.size()-1;
                        for (int i=0; i<iMax; i++)
                        {
                            double distance = testPoint.distanceTo(
                                testPoint.nearestPointOnLine(lane.points.get(i).Location(),
                                                             lane.points.get(i+1).Location()));
                            log.debug("dsrcLaneThreshold=" + dsrcLaneThreshold);
                            // Re-read for every segment, so a preference change applies
                            // immediately.
                            dsrcLaneThreshold = preferences.getDSRCIntersectionThreshold();
                            if (distance > dsrcLaneThreshold)
                                //the user does not lie within a reasonable distance from the
                                //SignalLane
                                continue;

                            //is this the minimum distance to this point
                            if (distance < minDistance)
                            {
                                minIntersection = intersection;
                                minLane = lane;
                                minDistance = distance;
                            }
                        }
                    }
                }
            }

            // No matching lane. Tracking is cleared and lane observers get an empty Optional,
            // since minLane is null here.
            if (minLane == null)
            {
                //we are not in an intersection
                previousClosestLane = currentClosestLane;
                currentClosestLane = null;
                lastDetectedIntersection = null;
                setApproachingLanes(null);
                onIntersectionLaneChange(Optional.ofNullable(minLane));
            }
            else if (!minLane.isIngress)
            {
                previousClosestLane = currentClosestLane;
                currentClosestLane = minLane;
                setApproachingLanes(null);
            }
            else
            {
                // While an intersection is tracked, a further ingress match changes nothing, not
                // even the closest-lane fields.
                if (approachingLanes != null || lastDetectedIntersection != null)
                {
                    //we are already tracking a DSRC intersection
                }
                else
                {
                    //we are approaching a new DSRC intersection
                    lastDetectedIntersection = minIntersection;
                    // Publishes the whole lane group that the matched ingress lane belongs to.
                    setApproachingLanes(minIntersection.laneGroups.get(minLane.groupId));
                    // Reference comparison, so lane observers are told only when the lane object
                    // differs from the previous closest lane.
                    if (minLane != previousClosestLane)
                        onIntersectionLaneChange(Optional.ofNullable(minLane));
                    previousClosestLane = currentClosestLane;
                    currentClosestLane = minLane;
                }
            }
            // Diagnostics receive the closest-lane pair after every scan, whichever branch ran.
            diagnosticService.setClosestLane(currentClosestLane, previousClosestLane);
        }

        /**
         * Checks the first Part of each current TIMS message. A polyline within tolerance counts
         * as distance 0. A containing polygon uses the distance to its edge. A circle counts when
         * inside its radius. Later ties win because of the less-or-equal comparisons. Observers
         * are notified on every call, with an empty Optional when nothing matched.
         */
        private void searchForApproachingTIMSLocation(Location location)
        {
            List<TIMSMessage> tims = (List) timsLocationService.getCurrent();
            Double minDistance = Double.MAX_VALUE;
            TIMSMessage minLocation = null;

            for (int i=0, n=tims.size(); i<n; i++)
            {
                TIMSMessage loc = tims.get(i);
                List<Part> parts = (List) loc.getParts();
                Part p = parts.get(0);
                List<Geometry> g = (List) p.getGeometries();
                int numberGeometries = g.size();
                if (numberGeometries > 0)
                {
                    for (int j=0; j<numberGeometries; j++)
                    {
                        Geometry geometry = p.getGeometries().get(j);
                        if (geometry == null || geometry.getDescription() == null)
                        {
                            continue;
                        }
                        // Matching ignores case. Descriptions other than the three handled shapes
                        // are skipped.
                        final String description = geometry.getDescription().toLowerCase();
                        switch (description)
                        {
                            case "polyline":
                                List<Location> points = geometry.getCoordinates();
                                if (points != null)
                                {
                                    // dsrcLaneThreshold (metres) is passed as the path tolerance.
                                    // The false argument selects straight (non-geodesic) segments.
                                    boolean onPath = PolyUtilLocation.Companion.isLocationOnPath(
                                            location,
                                            points,
                                            false,
                                            dsrcLaneThreshold);

                                    if (onPath)
                                    {
                                        minDistance = (double) 0;
                                        minLocation = loc;
                                    }
                                }
                                break;
                            case "polygon":
                                points = geometry.getCoordinates();
                                if (points != null)
                                {
                                    boolean insidePoly = PolyUtilLocation.Companion.containsLocation(
                                            location,
                                            points,
                                            false);

                                    if (insidePoly)
                                    {
                                        // Inside the polygon, the edge distance ranks messages.
                                        // For example, a polygon edge 15 m away is replaced by a
                                        // later circle whose centre is 10 m away.
                                        double distance = MapUtils.shortestDistanceFromPolygonEdge(location, points);
                                        //is this the minimum distance to this point
                                        if (distance <= minDistance)
                                        {
                                            minDistance = distance;
                                            minLocation = loc;
                                        }
                                    }
                                }
                                break;
                            case "circle":
                                double distance = SphericalUtilCoordinates.Companion.computeDistanceBetween(
                                        location,
                                        geometry.getCenterPoint());

                                //is it inside the radius and closer if so set the min
                                if (distance <= geometry.getRadius() && distance <= minDistance)
                                {
                                    minDistance = distance;
                                    minLocation = loc;
                                }
                                break;
                        }
                    }
                }
                else
                {
                    //without geometries, the Part center point is used
                    double distance = SphericalUtilCoordinates.Companion.computeDistanceBetween(
                            location,
                            p.getCenterPoint());
                    // A Part without geometries matches within dsrcLaneThreshold of its centre. It
                    // sets minLocation without updating minDistance, so later shape matches can
                    // still replace it.
                    if (distance <= dsrcLaneThreshold)
                    {
                        minLocation = loc;
                    }
                }
            }
            Optional<TIMSMessage> oTimsLocation = Optional.ofNullable(minLocation);
            notifyApproachingTIMSLocation(oTimsLocation);
        }


        /**
         * Drops any pending sample first, so the one-slot deque holds only the newest location.
         */
        public void add(Location location)
        {
            clear();
            this.location.addFirst(location);
        }

        /**
         * removeFirst throws when the deque is empty; that case is deliberately ignored.
         */
        private void clear()
        {
            try
            {
                this.location.removeFirst();
            }
            catch(Exception e)
            {
            }
        }

        /**
         * Drops the pending sample and interrupts the thread. Once the interrupt surfaces in the
         * blocking take, run clears its route snapshot, point and history.
         */
        public void reset()
        {
            clear();
            interrupt();
        }
    }

    /**
     * New observers immediately receive the current state: the route if one is selected, the drive
     * status always, and the traffic if known. The location on route is not replayed.
     */
    public void addTravelModeObserver(ITravelModeObserver o)
    {
        travelModeObservers.add(o);

        if (selectedRoute != null)
            o.onSelectedRouteChanged(selectedRoute);

        o.onRouteDriveStatusChanged(currentDriveStatus);

        if (currentTraffic != null)
            o.onRouteTrafficChanged(currentTraffic);
    }

    public void removeTravelModeObserver(ITravelModeObserver o)
    {
        travelModeObservers.remove(o);
    }

    /**
     * This method is used to add an observer that will be sent an event when a incident is
     * in range of the driver. This allows an observing activity or service to perform activities
     * such as audio and notifications based on some incidents.
     * @param o The observer instance to add.
     */
    public void addInRangeIncidentObserver(IInRangeIncidentObserver o)
    {
        incidentObservers.add(o);
    }

    /**
     * This method is used to remove an observer from the incident observers.
     * @param o The observer instance to remove.
     */
    public void removeInRangeIncidentObserver(IInRangeIncidentObserver o)
    {
        incidentObservers.remove(o);
    }

    /**
     * See {@link IApproachingIntersectionObserver}
     * @param o The observer instance to add
     */
    public void addApproachingIntersectionObserver(IApproachingIntersectionObserver o)
    {
        // New intersection observers immediately receive the current approaching lanes, which may
        // be null.
        approachingIntersectionObservers.add(o);
        o.onApproachingIntersectionChange(getApproachingLanes());
    }

    /**
     * See {@link IApproachingIntersectionObserver}
     * @param o The observer instance to remove
     */
    public void removeApproachingIntersectionObserver(IApproachingIntersectionObserver o)
    {
        approachingIntersectionObservers.remove(o);
    }

    /**
     * See {@link IApproachingTIMSLocationObserver}
     * @param o The observer instance to add
     */
    public void addApproachingTIMSLocationObserver(IApproachingTIMSLocationObserver o)
    {
        // No state is replayed. The observer hears about TIMS messages on the next processed
        // sample with TIMS enabled.
        approachingTIMSLocationObservers.add(o);
    }

    /**
     * See {@link IApproachingTIMSLocationObserver}
     * @param o The observer instance to remove
     */
    public void removeApproachingTIMSLocationObserver(IApproachingTIMSLocationObserver o)
    {
        approachingTIMSLocationObservers.remove(o);
    }

    public RouteDriveStatus getCurrentDriveStatus()
    {
        return currentDriveStatus;
    }
    public void setCurrentDriveStatus(RouteDriveStatus currentDriveStatus)
    {
        if (currentDriveStatus != this.currentDriveStatus)
        {
            this.currentDriveStatus = currentDriveStatus;
            onRouteDriveStatusChanged();
        }
    }

    public Route getSelectedRoute()
    {
        return selectedRoute;
    }
    public boolean hasSelectedRoute()
    {
        return selectedRoute != null;
    }
    /**
     * Three cases. Null clears everything and notifies unconditionally. A route with a different
     * id resets processing and starts OFF_ROUTE with fresh traffic. The same id only swaps the
     * object and keeps history and status. In every case the last location is then replayed.
     */
    public void setSelectedRoute(Route selectedRoute)
    {
        if (selectedRoute == null)
        {
            //at the beginning (with no selected route) and then eventually at the end (of a
            //selected route) a route is set to null.
            locationProcessor.reset();
            this.selectedRoute = null;
            currentTraffic = null;
            // Assigned directly instead of through the setter, so observers hear NO_ROUTE even if
            // it was already the status.
            currentDriveStatus = RouteDriveStatus.NO_ROUTE;
            onSelectedRouteChanged();
            onRouteTrafficChanged();
            onRouteDriveStatusChanged();
            setCurrentLocationOnRoute(new LocationOnRoute());
        }
        else if (routeUtils.idNotEquals(selectedRoute, this.selectedRoute))
        {
            //a different route has been selected; start off route with a fresh location on route
            locationProcessor.reset();
            this.selectedRoute = selectedRoute;
            onSelectedRouteChanged();
            currentTraffic = routeUtils.getTraffic(selectedRoute);
            LocationOnRoute lor = new LocationOnRoute();
            // A newly selected route always starts off route; the replayed location decides the
            // real status.
            currentDriveStatus = RouteDriveStatus.OFF_ROUTE;
            onRouteTrafficChanged();
            onRouteDriveStatusChanged();
            setCurrentLocationOnRoute(lor);
        }
        else
        {
            this.selectedRoute = selectedRoute;
            onSelectedRouteChanged();
        }

        //re-run the location processor with the last known location
        locationUpdate(currentLocation);
    }

    public RouteTraffic getCurrentTraffic()
    {
        return currentTraffic;
    }
    /**
     * Notifies on every call, even when the same traffic is set again.
     */
    public void setCurrentTraffic(RouteTraffic currentTraffic)
    {
        this.currentTraffic = currentTraffic;
        onRouteTrafficChanged();
    }

    public LocationOnRoute getCurrentLocationOnRoute()
    {
        return currentLocationOnRoute;
    }
    /**
     * Notifies on every call. The processor passes routeHistory's object, so observers may see the
     * same instance repeatedly.
     */
    protected void setCurrentLocationOnRoute(LocationOnRoute lr)
    {
        this.currentLocationOnRoute = lr;
        onLocationOnRouteChanged();
    }

    public List<SignalLane> getApproachingLanes()
    {
        return approachingLanes;
    }
    /**
     * Returns without notifying when ObjectUtils.equals reports the new list equal to the current
     * one. Otherwise both branches pass the new value, null included, to observers.
     */
    protected void setApproachingLanes(List<SignalLane> approachingLanes)
    {
        if (ObjectUtils.equals(this.approachingLanes, approachingLanes))
            return;

        this.approachingLanes = approachingLanes;
        if (approachingLanes == null)
            onApproachingIntersectionChanged(null);
        else
            onApproachingIntersectionChanged(approachingLanes);
    }

    /**
     * Notifies every TIMS observer with the match, or with an empty Optional when none was found.
     */
    protected void notifyApproachingTIMSLocation(Optional<TIMSMessage> optionalTIMSLocation)
    {
        approachingTIMSLocationObservers.forEach(observer -> observer.onApproachingTIMSLocation(optionalTIMSLocation));
    }
}
