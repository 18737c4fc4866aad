/*
 * Answers a voice-instruction builder's questions about one trip: distances, times, headings,
 * street names, pronunciation keys, command codes and traffic values. Each answer is read on
 * demand from the NavContext passed to the constructor, through its route, status, alert tracker
 * and announcer. Most per-maneuver lookups branch on trip.isOffRoute(): on route they go through
 * getManeuver, which asks the NavRoute for a RegionSnapshot starting at the index, while off route
 * they index route steps directly after checking against getSegmentCount. The negative indices -1,
 * -3, -4, -5 and -6 get special handling in many lookups. Availability checks such as
 * hasNaturalGuidance are gated by setter-driven pairs of a value and a "was set" marker, and the
 * matching reset methods clear only the marker.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.CrossStreet;
import com.jalnetec.nb.data.GpsFix;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.Polyline2;
import com.jalnetec.nb.data.StreetInfo;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.internal.data.TrafficRegion;

import java.util.Hashtable;
import java.util.Vector;

import evridor.sdk.DebugLog2;
import evridor.sdk.GeoUtils;
import evridor.sdk.GuidancePoint;
import evridor.sdk.LocationFix;
import evridor.sdk.LogFlags;
import evridor.sdk.DebugLogger;
import evridor.sdk.Maneuver;
import evridor.sdk.NavigationConfig;
import evridor.sdk.RouteOptions2;
import evridor.sdk.StringUtils2;

/**
 * Data source answering instruction queries from the navigation context of a
 * trip.
 */
public class DataSourceImpl implements NavigationSession {

    // Navigation states
    public static final int STATE_START = 1;
    /**
     * getTrafficTurnCode switches on these three values, but setTrafficTrigger stores any int into
     * navState unchecked; any other value, including the initial 0, makes getTrafficTurnCode
     * return the empty string.
     */
    public static final int STATE_ROUTE = 2;
    public static final int STATE_TRIP = 3;

    /**
     * Suppressed flag
     */
    private boolean suppressed = false;

    /**
     * Flag set when a guidance point pronunciation key was requested while
     * named pronunciations are not forced.
     */
    private boolean pendingPronun = false;

    /**
     * Flag indicating that pronunciation data have been cached
     */
    private boolean baseCached;

    /**
     * Flag indicating that the pronunciation cache status was set.
     */
    private boolean baseCacheStale;

    /**
     * Flag indicating that lane data have been cached
     */
    private boolean laneCached;

    /**
     * Flag indicating that the lane cache status was set.
     */
    private boolean laneCacheStale;

    /**
     * Flag indicating that player has forced lane information
     */
    private boolean laneForced;

    /**
     * Flag indicating that lane forced status was set.
     */
    private boolean laneForceStale;

    /**
     * Flag indicating that destination data have been cached
     */
    private boolean checkCached;

    /**
     * Flag indicating that the destination cache status was set.
     */
    private boolean checkStale;

    /**
     * Flag indicating that the player has forced destination play
     */
    private boolean checkForced;

    /**
     * Flag indicating that stack data have been cached
     */
    private boolean stackCached;

    /**
     * Flag indicating that the stack cache status was set.
     */
    private boolean stackStale;

    /**
     * Variable to hold a player-supplied counter, if any
     */
    private int counter;

    /**
     * Flag indicating that a counter has been set
     */
    private boolean counterSet;

    /**
     * What phase or state of pronunciation we are in
     */
    private int navState;

    /**
     * The trip we are instructing
     */
    private NavContext trip;

    /**
     * The configuration where user settings are stored
     */
    private NavigationConfig dataSource;

    /**
     * The pronunciation provider
     */
    private RouteOptions2 pronunProvider;

    /**
     * The destination point
     */
    private Place2 destination;

    /**
     * The audio settings
     */
    private TrafficIncident2 audioSettings;

    /**
     * A collection of pronunciation keys that are known to be playable.
     */
    private Hashtable pronunTable = null;

    /**
     * Used only when LogFlags.DEBUG is on, by isDestinationPronunAvailable and by four of the
     * append methods, which also warn when a pronunciation key begins with NIM.
     */
    private DebugLogger debug = DebugLog2.createCategory(1024L);

    /**
     * Flag indicating that named pronunciations are forced
     */
    private boolean forceNamed = false;

    /**
     * Flag indicating that we should not do any string comparisons to convert
     * maneuver commands
     */
    private boolean ignoreCompare = false;

    /**
     * Flag Q
     */
    private boolean flagQ = false;

    /**
     * Flag R; when set, the current distance is added to maneuver distances
     */
    private boolean flagR = false;

    /**
     * Flag indicating whether preview audio is playing.
     */
    private boolean previewActive = false;

    /**
     * Flag indicating whether the system prompt is playing.
     */
    private boolean announceActive = false;

    /**
     * Base constructor for subclasses that require special constructor
     * behavior.
     */
    public DataSourceImpl() {
        // trip is assigned only by the other constructor, so an instance built here keeps a null
        // trip; only methods that test trip for null, such as getRemainingTime, getStartPlace and
        // isPositionReady, give an answer instead of a NullPointerException.
        clearAnnouncementKind();
    }

    /**
     * Initialize the data source
     * 
     * @param trip
     *            the trip we are instructing
     */
    public DataSourceImpl(NavContext trip) {
        this.trip = trip;
        // The configuration is taken from the trip once. After setDataSource replaces it, on-route
        // totals use the replacement while off-route totals still read trip.getSettings().
        this.dataSource = trip.getSettings();
        clearAnnouncementKind();
    }

    /**
     * @see NavigationSession#isRouteValid()
     */
    @Override
    public boolean isRouteValid() {
        // Requires a non-null status; there is no null check here, unlike
        // getSpeedCameraRemainDist.
        return trip.getStatus().isValid();
    }

    /**
     * @see NavigationSession#getSpeedCameraRemainDist()
     */
    @Override
    public double getSpeedCameraRemainDist() {
        // With a status, returns the navigation state's remaining distance, pulled back by four
        // times the current speed; with no status, returns 0.
        if (trip.getStatus() != null) {
            double d = trip.getNavigationState().getDistanceLeft();
            double y = trip.getStatus().getSpeed();
            // At speeds of 0.25 or less the raw distance is kept. Example: distance 500 at speed
            // 20 gives 500 - 80 = 420.
            if (y <= 0.25)
                return d;
            double x = d - 4.0 * y;
            // A pulled-back value below zero falls back to the raw distance: distance 50 at speed
            // 20 gives -30, so 50 is returned.
            if ((x < 0.) || (x > d))
                return d;
            return x;
        } else {
            return 0.;
        }
    }

    /**
     * @see NavigationSession#getTrafficIncidentDistance()
     */
    @Override
    public double getTrafficIncidentDistance() {
        // The incident's distance, kept in the alert tracker's accuracy slot (TrafficProcessor).
        return this.trip.getAlertTracker().getAccuracy();
    }

    /**
     * @see NavigationSession#getStackedCount()
     */
    @Override
    public int getStackedCount() {
        // Returns the same ferry count that isFerryOnRoute tests. The route must be a NavRoute, or
        // the cast throws ClassCastException.
        return ((NavRoute)trip.getRoute()).getNumFerries();
    }

    /**
     * @see NavigationSession#isFerryOnRoute()
     */
    @Override
    public boolean isFerryOnRoute() {
        return ((NavRoute)trip.getRoute()).getNumFerries() > 0;
    }

    /**
     * @see NavigationSession#hasTimeRemaining()
     */
    @Override
    public boolean hasTimeRemaining() {
        // False when getRemainingTime returns 0, which also covers a null trip.
        return getRemainingTime() > 0;
    }

    /**
     * @see NavigationSession#isInCongestion()
     */
    @Override
    public boolean isInCongestion() {
        // True only while navState equals STATE_TRIP, as stored by setTrafficTrigger.
        return ((navState != STATE_START)
                && (navState == STATE_TRIP));
    }

    /**
     * @see NavigationSession#getNavState()
     */
    @Override
    public int getNavState() {
        return navState;
    }

    /**
     * @see NavigationSession#getTcIndex()
     */
    @Override
    public int getTcIndex() {
        // Read from the alert tracker's heading slot, the same way getTrafficIncidentDistance
        // reads its accuracy slot.
        return trip.getAlertTracker().getHeading();
    }

    /**
     * @see NavigationSession#getCongestionLength()
     */
    @Override
    public double getCongestionLength() {
        // Read from the alert tracker's longitude slot.
        return trip.getAlertTracker().getLongitude();
    }

    /**
     * @see NavigationSession#getCongestionDistance()
     */
    @Override
    public double getCongestionDistance() {
        // Read from the alert tracker's latitude slot.
        return trip.getAlertTracker().getLatitude();
    }

    /**
     * @see NavigationSession#getTrafficDelay()
     */
    @Override
    public double getTrafficDelay() {
        // Read from the alert tracker's speed slot.
        return trip.getAlertTracker().getSpeed();
    }

    /**
     * @see NavigationSession#getCurrentIndex()
     */
    @Override
    public int getCurrentIndex() {
        // getDistanceUpTo treats -1 and -3 from this index as having no current maneuver.
        return trip.getStatus().getCurrentManeuverIndex();
    }

    /**
     * @see NavigationSession#isUseShortUnits()
     */
    @Override
    public boolean isUseShortUnits() {
        // Returns the value last passed to setBriefMode; false until it is called.
        return announceActive;
    }

    /**
     * @see NavigationSession#isPreviewActive()
     */
    @Override
    public boolean isPreviewActive() {
        // Returns the value last passed to setTrafficEnabled; false until it is called.
        return previewActive;
    }

    /**
     * @see NavigationSession#getRemainingTime()
     */
    @Override
    public long getRemainingTime() {
        // Gives the getStepDuration value for one step: step 0 when off route, the current
        // maneuver when on route. A null trip gives 0.
        if (trip != null) {
            boolean offRoute = trip.isOffRoute();
            // The current index is passed on unchanged, including negative values.
            int next = offRoute ? 0 : trip.getStatus()
                    .getCurrentManeuverIndex();

            return trip.getRoute().getStepDuration(next);
        }

        return 0;
    }

    /**
     * @see NavigationSession#getDistanceToManeuver(int)
     */
    @Override
    public double getDistanceToManeuver(int maneuver)
            throws DataSourceException {
        // With a status, the distance is measured from the live position; without one, the step's
        // own length is returned after a bounds check.
        if (trip.getStatus() != null) {
            RegionSnapshot region = getManeuver(maneuver);
            // getManeuver already throws for a missing end point at every index except -1 and -3,
            // so this check catches those two.
            if (region.getEndPoint() == null) {
                throw new DataSourceException("invalid maneuver");
            }
            double d = 0.;
            // Called by current active maneuver, return the dist to it.
            if (maneuver == trip.getStatus().getCurrentManeuverIndex()) {
                d = trip.getStatus().getManeuverDistance();
            } else {
                // Any maneuver other than the current one uses the region start point's distance
                // plus the region distance. The current maneuver uses the live distance to it.
                d = (region.getStartPoint().getDistance() + region
                        .getDistance());

            }
            double y = trip.getStatus().getSpeed();
            if (y <= 0.25)
                return d;
            // Same pull-back as getSpeedCameraRemainDist, but with three times the speed: 300 at
            // speed 20 gives 240.
            double x = d - 3.0 * y;
            if ((x < 0.) || (x > d))
                return d;
            return x;
        } else {
            // Without a status only the upper bound is checked before the step length is returned.
            if ((maneuver < trip.getRoute().getSegmentCount()) == false) {
                throw new DataSourceException("invalid maneuver");
            }
            return trip.getRoute().getStep(maneuver).getDistance();
        }
    }

    /**
     * @see NavigationSession#getTimeToManeuver(int)
     */
    @Override
    public double getTimeToManeuver(int maneuver) throws DataSourceException {

        // Requires a status. Returns getDistanceUpTo of the region's count, pulled back by four
        // times the speed as in getSpeedCameraRemainDist.
        if (trip.getStatus() == null) {
            throw new DataSourceException("not supported");
        }

        double d = getDistanceUpTo(getManeuver(maneuver).getCount());
        double r = trip.getStatus().getSpeed();
        if (r <= 0.25)
            return d;
        double x = d - 4.0 * r;
        if ((x < 0.) || (x > d))
            return d;
        return x;
    }

    /**
     * Helper method for getting the route distance up to a maneuver
     * 
     * @param x
     *            the maneuver index
     * @return the distance
     */
    private double getDistanceUpTo(int x) {

        trip.getRoute().getStep(x);

        // Sums distances up to maneuver x. With a current index of -1 or -3 it adds step lengths 0
        // through x. Otherwise it starts from the live distance to the current maneuver and adds
        // each later step up to x. Example: current 2, x 4, live 120, steps 3 and 4 of 300 and 200
        // give 620.
        int size = trip.getRoute().getSegmentCount();
        int curr = trip.getStatus().getCurrentManeuverIndex();
        double d = 0;
        if ((curr == -1)
                || (trip.getStatus().getCurrentManeuverIndex() == -3)) {
            // This loop has no size bound, so x must be a valid step index.
            for (int i = 0; i <= x; ++i)
                d += trip.getRoute().getStep(i).getDistance();
        } else {
            // If x comes before the current maneuver, the result stays 0.
            if (x >= trip.getStatus().getCurrentManeuverIndex()) {
                d = trip.getStatus().getManeuverDistance();
                for (int i = trip.getStatus().getCurrentManeuverIndex() + 1; i <= x
                        && i < size; ++i)
                    d += trip.getRoute().getStep(i).getDistance();
            }
        }
        return d;
    }

    /**
     * @see NavigationSession#appendCrossStreet(Vector)
     */
    @Override
    public void appendCrossStreet(Vector audio) {
        // destination name:
        // append either a cross street or the destination name
        Vector<CrossStreet> cs = trip.getRoute().getStep(0).getShapePoints();
        // The cross streets come from step 0's shape points; a null or empty list goes straight to
        // the fallbacks.
        if ((cs != null) && (cs.isEmpty() == false)) {
            // On route, the first cross street whose offset lies beyond the current progress is
            // appended. Example: offsets 100, 250 and 400 with progress 180 append the second one.
            if (trip.isOffRoute() == false) {
                final int size = cs.size();
                for (int i = 0; i < size; ++i) {
                    CrossStreet aCs = cs.elementAt(i);
                    double y = aCs.getOffset();
                    if (y > trip.getStatus().getProgress()) {
                        audio.addElement(aCs.getText());
                        return;
                    }
                }
            } else {
                // Off route, the first cross street is used without looking at progress.
                audio.addElement(cs.elementAt(0).getText());
                return;
            }
        }
        // Reached when no cross street was appended, including on route when every offset is at or
        // behind progress. On route this appends maneuver 0's destination pronunciation. Off route
        // it appends the destination name, or the key your-dest when that name is null or blank.
        if (!trip.isOffRoute()) {
            appendDpronun(0, audio);
        } else {
            // get the destination
            String x = getDestinationName(0);
            if (x == null || x.trim().equals("")) {
                x = "your-dest";
            }
            audio.addElement(x);
        }
    }

    /**
     * @see NavigationSession#appendFmrPronun(Vector)
     */
    @Override
    public void appendFmrPronun(Vector audio) throws DataSourceException {
        // Prefers the route status's pronunciation. If trip, route or status is null, or the
        // pronunciation is null, it appends maneuver 0's origin pronunciation instead, which may
        // append nothing.
        String s = null;
        if (trip != null && trip.getRoute() != null
                && trip.getRoute().getStatus() != null) {
            s = trip.getRoute().getStatus().getPronunciation();
        }
        if (s != null) {
            audio.addElement(s);
        } else {
            appendUnnamedOpronun(0, audio);
        }
    }

    /**
     * @see NavigationSession#getHeadingToRouteStart()
     */
    @Override
    public String getHeadingToRouteStart() {
        // origin of the route
        double r = trip.getRoute().getStartPoint().getLocation().getLatitude();
        // Takes the bearing from the current position to the route's start point and maps it to
        // one of eight compass words, using 45-degree sectors centred on each direction.
        double l = trip.getRoute().getStartPoint().getLocation().getLongitude();
        double[] v = new double[] { 0. };
        double fromLat;
        double fromLon;
        // Off route the origin of the bearing is the last fix; on route it is the status's own
        // latitude and longitude.
        if (trip.isOffRoute() == true) {
            fromLat = trip.getStatus().getLastFix().getLatitude();
            fromLon = trip.getStatus().getLastFix().getLongitude();
        } else {
            fromLat = trip.getStatus().getLatitude();
            fromLon = trip.getStatus().getLongitude();
        }
        // v[0] is the bearing
        GeoUtils.losDistance(fromLat, fromLon, r, l, v);
        double y = v[0];
        // North wraps around zero: 337.5 and above, or below 22.5. Example: 100 lies in 67.5 to
        // 112.5 and gives east; 300 is past 292.5 and gives northwest.
        if (y >= 337.5 || y < 22.5) {
            return "north";
        } else {
            if (y >= 22.5 && y < 67.5) {
                return "northeast";
            } else {
                if (y >= 67.5 && y < 112.5) {
                    return "east";
                } else {
                    if (y >= 112.5 && y < 157.5) {
                        return "southeast";
                    } else {
                        if (y >= 157.5 && y < 202.5) {
                            return "south";
                        } else {
                            if (y >= 202.5 && y < 247.5) {
                                return "southwest";
                            } else {
                                if (y >= 247.5 && y < 292.5) {
                                    return "west";
                                } else {
                                    return "northwest";
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @see NavigationSession#isFirstManeuverCrossStreet()
     */
    @Override
    public boolean isFirstManeuverCrossStreet() {
        // Decides whether the first maneuver can be voiced, first with a cross street on step 0
        // and otherwise with a destination name.
        Maneuver road = trip.getRoute().getStep(0);
        Vector<CrossStreet> streets = road.getShapePoints();
        if (streets != null && streets.isEmpty() == false) {
            // if off-route, always do it
            if (trip.isOffRoute() == true)
                return true;
            // pick the first cross street already passed
            final int size = streets.size();
            // Off route, any cross street at all gives true before this loop is reached.
            for (int i = 0; i < size; ++i) {
                CrossStreet c = streets.elementAt(i);
                // y is step 0's length minus the street's offset. A street is picked once the live
                // maneuver distance exceeds y. Example: length 500 and offset 200 give y 300, so a
                // remaining distance of 350 picks this street.
                double y = road.getDistance();
                y = y - c.getOffset();
                if (trip.getStatus().getManeuverDistance() > y) {
                    String s = c.getText().trim();
                    // Keys starting with NIM count as playable without a lookup; other names must
                    // pass pronunFileExists. The answer for the first matching street is final.
                    if (s.startsWith("NIM")) {
                        return true;
                    }
                    return pronunFileExists(s);
                }
            }
        }
        // get the destination
        String s = getDestinationName(0);
        // A null or blank destination name means there is nothing to play.
        if ((s == null) || (s.trim().equals(""))) {
            return false;
        }

        // do not play if dest name is same as origin
        String q = getOriginName(0);
        // A destination equal to the origin after trimming is not announced. Any other name is
        // accepted off route; on route it also needs an available destination pronunciation.
        if (s.trim().equals(q.trim())) {
            return false;
        } else if (trip.isOffRoute() == true) {
            return true;
        }
        return isDestinationPronunAvailable(0);
    }

    /**
     * @see NavigationSession#getFirstManeuverHeading()
     */
    @Override
    public String getFirstManeuverHeading() {
        // average the bearings of the first segments of the first maneuver
        final int MANEUVERS = 3;
        // Averages up to three segment bearings of step 0's road, stopping at the first later
        // segment that reports -999. The average is then mapped to a compass word with the same
        // sectors as getHeadingToRouteStart.
        final double NULL_VALUE = -999.;

        Maneuver man = this.trip.getRoute().getStep(0);
        double y = 0.;
        double[] z = new double[] { 0. };
        // The first bearing is taken without the -999 test. A -999 here lies below 22.5, so it
        // gives north.
        man.getRoad().getSegmentBearing(0, null, null, null, z);
        y = z[0];

        for (int i = 1; i < MANEUVERS; ++i) {
            man.getRoad().getSegmentBearing(i, null, null, null, z);
            if (z[0] == NULL_VALUE)
                break;
            // Passing i as the weight gives each new bearing weight 1 against the i bearings
            // before it. Example: 80 and 100 average to 90, then (2*90 + 120)/3 = 100.
            y = averageBearing(i, y, z[0]);
        }

        // ok now we know which direction it is
        if (y >= 337.5 || y < 22.5) {
            return "north";
        } else {
            if (y >= 22.5 && y < 67.5) {
                return "northeast";
            } else {
                if (y >= 67.5 && y < 112.5) {
                    return "east";
                } else {
                    if (y >= 112.5 && y < 157.5) {
                        return "southeast";
                    } else {
                        if (y >= 157.5 && y < 202.5) {
                            return "south";
                        } else {
                            if (y >= 202.5 && y < 247.5) {
                                return "southwest";
                            } else {
                                if (y >= 247.5 && y < 292.5) {
                                    return "west";
                                } else {
                                    return "northwest";
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Weighted average of a running bearing and a new bearing.
     * 
     * @param count
     *            weight of the running average
     * @param x
     *            the running average
     * @param y
     *            the new bearing
     * @return the new average
     */
    private double averageBearing(int count, double x, double y) {
        // The running average carries a weight of count and the new bearing a weight of one. When
        // the two differ by more than 180 degrees they lie on opposite sides of north, so 360 is
        // added to the smaller one before averaging and taken off again if the result reaches 360. Example: count 1
        // with 350 and 10 gives (350 + 10 + 360) / 2 = 360, wrapped to 0; 80 and 100 give 90.
        double bearings[] = { x, y };

        // heuristic approximation to prevent undesired 270 default
        if (Math.abs(bearings[0] - bearings[1]) <= 180) {
            return (count * bearings[0] + bearings[1]) / (count + 1);
        } else {
            // When the running average is the smaller value, the added 360 is scaled by count.
            // Example: count 2, average 10, new 350 gives (20 + 350 + 720)/3 = 363.3, wrapped to
            // 3.3.
            double avg = (count * bearings[0] + bearings[1]
                    + (bearings[0] < bearings[1] ? count * 360 : 360))
                    / (count + 1);

            // Subtracting 360 once brings a wrapped result back below 360.
            if (avg >= 360) {
                avg = avg - 360;
            }
            return avg;
        }
    }

    /**
     * @see NavigationSession#clearAnnouncementKind()
     */
    @Override
    public void clearAnnouncementKind() {
        // Drops any override made by setAnnouncementKind, so getAudioMode falls back to the
        // announce stage for ordinary indices.
        this.counter = 0;
        this.counterSet = false;
    }

    /**
     * @see NavigationSession#hasTurnTypeOverride()
     */
    @Override
    public boolean hasTurnTypeOverride() {
        return this.counterSet;
    }

    /**
     * @see NavigationSession#getTurnTypeOverride()
     */
    @Override
    public int getTurnTypeOverride() {
        // Meaningful only while hasTurnTypeOverride is true; after a clear it is 0.
        return counter;
    }

    /**
     * @see NavigationSession#getTripRemainDistance()
     */
    @Override
    public double getTripRemainDistance() throws DataSourceException {
        // Passes null for the time array and reads the distance total from x[0].
        double[] x = new double[1];
        NavigationConfig ds;
        NavContext t;
        int index;
        // On route, totals start at the current maneuver with the configuration from
        // setDataSource. Off route, they start at index -1 with the trip's own settings.
        if (trip.isOffRoute() == false) {
            ds = dataSource;
            t = trip;
            index = t.getStatus().getCurrentManeuverIndex();
        } else {
            ds = trip.getSettings();
            t = trip;
            index = -1;
        }
        CommandKinds.computeTotals(ds, t, index, x, null);
        return x[0];
    }

    /**
     * @see NavigationSession#getTripRemainingTime()
     */
    @Override
    public long getTripRemainingTime() throws DataSourceException {
        // The two time parts written into y are summed: 600 and 120 give 720.
        long[] y = new long[2];
        NavigationConfig ds;
        NavContext t;
        int index;
        if (trip.isOffRoute() == false) {
            ds = dataSource;
            t = trip;
            index = t.getStatus().getCurrentManeuverIndex();
        } else {
            ds = trip.getSettings();
            t = trip;
            index = -1;
        }
        CommandKinds.computeTotals(ds, t, index, null, y);
        return y[0] + y[1];
    }

    /**
     * @see NavigationSession#getStartPlace()
     */
    @Override
    public Place2 getStartPlace() throws DataSourceException {
        // A null trip, for example after destroy, becomes a DataSourceException rather than a
        // NullPointerException.
        if (trip == null) {
            throw new DataSourceException("null trip");
        }
        return this.trip.getRoute().getStartPoint();
    }

    /**
     * @see NavigationSession#getDestinationPlace()
     */
    @Override
    public Place2 getDestinationPlace() throws DataSourceException {
        // Holds what setDestination stored; destroy clears it, after which this throws.
        if (destination == null) {
            throw new DataSourceException("null destination");
        }
        return destination;
    }

    /**
     * @see NavigationSession#getTrafficPercent()
     */
    @Override
    public int getTrafficPercent() {
        // The congestion's delay over its free-flow time, in percent.
        TrafficRegion r = trip.getAlertTracker().getDetails();
        // Multiplies by 100 before dividing: congestion 90 over free-flow 600 gives 15. A missing
        // region or a free-flow time of zero or less gives 0 instead of dividing.
        return r == null || r.getFreeFlowTime() <= 0 ? 0 : (int) (100 * r.getCongestionTime() / r.getFreeFlowTime());
    }

    /**
     * @see NavigationSession#getTrafficTurnCode()
     */
    @Override
    public String getTrafficTurnCode() {
        // figure out what kind of instructions we have
        switch (navState) {
            // STATE_TRIP and STATE_ROUTE read the alert tracker's code: 2 gives TC.S, 1 gives TC.,
            // anything else NO.
            case STATE_TRIP:
            case STATE_ROUTE: {
                int type = trip.getAlertTracker().getCode();
                switch (type) {
                case 2:
                    return "TC.S";
                case 1:
                    return "TC.";
                }
                return "NO";
            }
            // STATE_START reads the alert tracker's satellites slot: 0 or 1 gives TI.S, 2 or 3
            // gives TI., anything else NO.
            case STATE_START: {
                int type = trip.getAlertTracker().getSatellites();
                switch (type) {
                case 0:
                case 1:
                    return "TI.S";
                case 2:
                case 3:
                    return "TI.";
                }
                return "NO";
            }
        }

        // Reached for any navState outside the three states, including the initial 0.
        return "";
    }

    /**
     * @see NavigationSession#getMaxDistance()
     */
    @Override
    public double getMaxDistance() throws DataSourceException {
        // Read from whichever configuration setDataSource last supplied, or from the trip's
        // settings taken at construction.
        return dataSource.getRouteSizeLimit();
    }

    /**
     * @see NavigationSession#getPronunProvider()
     */
    @Override
    public RouteOptions2 getPronunProvider() throws DataSourceException {
        return pronunProvider;
    }

    /**
     * @see NavigationSession#isNavigating()
     */
    @Override
    public boolean isNavigating() throws DataSourceException {
        // Answers only from the off-route flag; navState plays no part.
        return !trip.isOffRoute();
    }

    /**
     * @see NavigationSession#getTripDistance()
     */
    @Override
    public double getTripDistance() throws DataSourceException {
        // A stored destination distance of exactly 0.0 counts as unset. The total is then computed
        // over the whole route from index -1 with the trip's settings, not the configuration from
        // setDataSource.
        if (trip.getStatus().getDestinationDistance() != 0.0) {
            return trip.getStatus().getDestinationDistance();
        } else {
            double[] x = new double[1];
            CommandKinds.computeTotals(trip.getSettings(), trip, -1, x, null);
            return x[0];
        }
    }

    /**
     * @see NavigationSession#getTripTime()
     */
    @Override
    public long getTripTime() throws DataSourceException {
        // A stored time of 0 counts as unset, as in getTripDistance.
        if (trip.getStatus().getDestinationTime() != 0) {
            return trip.getStatus().getDestinationTime();
        } else {
            // Sums the two time parts as getTripRemainingTime does, but always starting from index
            // -1.
            long[] x = new long[2];
            CommandKinds.computeTotals(trip.getSettings(), trip, -1, null, x);
            return x[0] + x[1];
        }
    }

    /**
     * @see NavigationSession#getTimeAtManeuver()
     */
    @Override
    public long getTimeAtManeuver() {
        // Same computation as getRemainingTime.
        if (trip != null) {
            boolean offRoute = trip.isOffRoute();
            int next = offRoute ? 0 : trip.getStatus()
                    .getCurrentManeuverIndex();

            return trip.getRoute().getStepDuration(next);
        }
        return 0;
    }

    /**
     * @see NavigationSession#getDistanceAtCurrent()
     */
    @Override
    public int getDistanceAtCurrent() {
        // Off route uses the first segment's distance, on route the route's getDistance2. The int
        // cast truncates toward zero, so 1234.9 becomes 1234.
        if (trip != null) {
            if (trip.isOffRoute())
                return (int) trip.getRoute().getSegmentDistance(0);
            else
                return (int) trip.getRoute().getDistance2();
        }

        return 0;
    }

    /**
     * @see NavigationSession#isMetric()
     */
    @Override
    public boolean isMetric() {
        // Answered from the configuration's isReroutingEnabled flag.
        return dataSource.isReroutingEnabled();
    }

    /**
     * @see NavigationSession#hasDirectionToRoute()
     */
    @Override
    public boolean hasDirectionToRoute() {
        // True for left or right from getDirectionToRoute; its empty fallback gives false.
        String text = this.getDirectionToRoute();
        if (text != null && text.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @see NavigationSession#getDirectionToRoute()
     */
    @Override
    public String getDirectionToRoute() {
        // Needs a status with a last fix and a route with at least one segment; otherwise returns
        // the empty string.
        if (this.trip != null && this.trip.getStatus() != null
                && this.trip.getStatus().getLastFix() != null
                && this.trip.getRoute() != null
                && this.trip.getRoute().getSegmentCount() != 0) {
            // Uses three points: the last fix, the first point of step 0's road and the last point
            // of that road. getTurnDirection then reports which way the path bends at the road's
            // start.
            Maneuver curStep = ((NavRoute)this.trip.getRoute()).getStep(0);
            if (curStep != null && curStep.getRoad() != null) {
                // A road of length 0 gives no direction.
                if (curStep.getRoad().getLength() != 0) {
                    LocationFix previous = new GpsFix();
                    previous
                            .setLatitude(this.trip.getStatus().getLastFix().getLatitude());
                    previous
                            .setLongitude(this.trip.getStatus().getLastFix().getLongitude());

                    LocationFix cur = new GpsFix();
                    cur.setLatitude(curStep.getRoad().getLatitudeAt(0));
                    cur.setLongitude(curStep.getRoad().getLongitudeAt(0));

                    LocationFix after = new GpsFix();
                    // last is a point count, so last - 1 is the index of the final point.
                    int last = curStep.getRoad().getPointCount();
                    Polyline2 road = curStep.getRoad();
                    after.setLatitude(road.getLatitudeAt(last - 1));
                    after.setLongitude(curStep.getRoad().getLongitudeAt(last - 1));

                    return getTurnDirection(previous, cur, after);
                }
            }
        }
        return "";
    }

    /**
     * Get direction (e.g., left, right) for a turn. This is an approximation.
     * 
     * @param p
     *            Last point.
     * @param c
     *            Current point.
     * @param n
     *            Next point.
     * @return The turn's direction.
     */
    private String getTurnDirection(LocationFix p,
            LocationFix c, LocationFix n) {
        // prevBearing runs from p to c and nextBearing from c to n. Their difference is brought
        // into the range -180 to 180.
        double[] prevBearing = { 0 };
        double[] nextBearing = { 0 };
        double turnValue = 0.;
        GeoUtils.losDistance(p.getLatitude(),
                p.getLongitude(), c.getLatitude(), c.getLongitude(),
                prevBearing);
        GeoUtils.losDistance(c.getLatitude(),
                c.getLongitude(), n.getLatitude(), n.getLongitude(),
                nextBearing);
        // Example: 350 then 10 gives 340, which becomes -20.
        turnValue = prevBearing[0] - nextBearing[0];
        if (turnValue > 180.0) {
            turnValue -= 360.0;
        }
        if (turnValue < -180.0) {
            turnValue += 360;
        }
        // apply a threshold not to qualify small turns
        double accuracy = dataSource.getGpsAccuracy();
        // The configuration's GPS accuracy value is the threshold, compared with the turn in
        // degrees. A positive turn above it is left and a negative one is right. Example: 90 then
        // 45 gives 45, left if the threshold is 15; a turn of 10 gives the empty string.
        if ((turnValue >= 0.) && (java.lang.Math.abs(turnValue) > accuracy)) {
            return "left";
        } else if ((turnValue < 0.)
                && (java.lang.Math.abs(turnValue) > accuracy)) {
            return "right";
        } else {
            return "";
        }
    }

    /**
     * Method to determine whether pronunciation appears to be valid.
     * 
     * @param x
     *            The pronunciation string to look for.
     * @return True if we think we can play the sound, false otherwise
     */
    private boolean isPronunAvailable(String x) {
        // null is never available. Otherwise a key counts if it is in the table from setAudioCache
        // or the route supports it as a locale. Unlike pronunFileExists, no voice file is looked
        // up.
        if (x == null) {
            return false;
        }
        if ((this.pronunTable != null) && (this.pronunTable.containsKey(x))) {
            return true;
        }
        if ((trip != null) && (trip.getRoute() != null)) {
            if (trip.getRoute().supportsLocale(x)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the command for a maneuver or for one of the special indices.
     * 
     * @param index
     *            The maneuver for which we want the command
     * @return The command
     */
    private String getCommandPrefix(int index, boolean separator)
            throws DataSourceException {
        // The special indices map to fixed prefixes, with -3 using the route's turn prefix. The
        // separator flag does not change the result, so getTurnCode and getCommandTextStrict
        // return the same string.
        if (index == -6) {
            return "M1.";
        } else if (index == -3) {
            return ((NavRoute)trip.getRoute()).getTurnPrefix();
        } else if (index == -1) {
            return "TS.";
        } else if (index == -4) {
            return "SC.";
        } else if (index == -5) {
            return "SC.S";
        } else {
            // Other indices use the command of the summarized region's end point on route, or of
            // the step itself off route.
            if (trip.isOffRoute() == false) {
                RegionSnapshot ref = getManeuver(index);
                if (ref.getEndPoint() == null) {
                    throw new DataSourceException("null maneuver");
                }
                return ref.getEndPoint().getCommand();
            } else {
                if ((index < trip.getRoute().getSegmentCount()) == false) {
                    throw new DataSourceException("invalid maneuver");
                }
                return trip.getRoute().getStep(index).getCommand();
            }
        }
    }

    /**
     * @see NavigationSession#getDestinationName(int)
     */
    @Override
    public String getDestinationName(int index) throws DataSourceException {
        // On route the maneuver is the end point of the region summarized from index; off route it
        // is the step at index.
        Maneuver step = null;
        if (trip.isOffRoute() == false) {
            RegionSnapshot ref = getManeuver(index);
            if (ref.getEndPoint() != null) {
                step = ref.getEndPoint();
            } else {
                throw new DataSourceException("null maneuver");
            }
        } else {
            // Off route, -6 and -3 pass the upper-bound check and are then read as step 0; other
            // negative indices go to getStep as given.
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                if ((index == -6)
                        || (index == -3)) {
                    index = 0;
                }
                step = trip.getRoute().getStep(index);
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }
        // Returns the primary name of the chosen maneuver's end point. This can be null, which
        // appendCrossStreet and isFirstManeuverCrossStreet test for.
        return step.getEndPoint().getPrimary();
    }

    /**
     * @see NavigationSession#getOriginName(int)
     */
    @Override
    public String getOriginName(int index) throws DataSourceException {
        // Same shape as getDestinationName, but on route it takes the region's start point and off
        // route it does not remap -6 or -3.
        Maneuver step = null;
        if (trip.isOffRoute() == false) {
            RegionSnapshot ref = getManeuver(index);
            if (ref.getStartPoint() != null) {
                step = ref.getStartPoint();
            } else {
                throw new DataSourceException("null base maneuver");
            }
        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                step = trip.getRoute().getStep(index);
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }
        // In both branches, returns the primary name of the chosen maneuver's start point.
        return step.getStartPoint().getPrimary();
    }

    /**
     * @see NavigationSession#getAheadName(int)
     */
    @Override
    public String getAheadName(int index) throws DataSourceException {
        // Like getDestinationName, but returns the end point's secondary name and does not remap
        // special indices off route.
        Maneuver step = null;
        if (trip.isOffRoute() == false) {
            RegionSnapshot ref = getManeuver(index);
            if (ref.getEndPoint() != null) {
                step = ref.getEndPoint();
            } else {
                throw new DataSourceException("null maneuver");
            }
        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                step = trip.getRoute().getStep(index);
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }

        return step.getEndPoint().getSecondary();
    }

    /**
     * @see NavigationSession#getIpronun(int)
     */
    @Override
    public String getIpronun(int index) throws DataSourceException {
        // Returns the intersection road's pronunciation only when that road is unnamed; a named
        // road gives null, as does -3 on route.
        if (trip.isOffRoute() == false) {
            if (index == -3) {
                return null;
            }

            RegionSnapshot ref = getManeuver(index);
            if (ref.getStartPoint() != null) {
                // The start point must be a RouteManeuver to give intersection road info; any
                // other type throws ClassCastException.
                StreetInfo base = ((RouteManeuver)ref.getStartPoint())
                        .getIntersectionRoadInfo();
                if (base.isUnnamed()) {
                    return base.getPronunciation();
                } else {
                    return null;
                }
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                StreetInfo intRoad = ((RouteManeuver)trip.getRoute()
                        .getStep(index)).getIntersectionRoadInfo();
                if (intRoad.isUnnamed()) {
                    return intRoad.getPronunciation();
                } else {
                    return null;
                }
            }

            throw new DataSourceException("invalid maneuver");
        }
    }

    /**
     * @see NavigationSession#getAheadNameBase(int)
     */
    @Override
    public String getAheadNameBase(int index) throws DataSourceException {
        // Differs from getAheadName only on route, where it takes the region's start point instead
        // of its end point.
        Maneuver step = null;
        if (trip.isOffRoute() == false) {
            RegionSnapshot ref = getManeuver(index);
            if (ref.getStartPoint() != null) {
                step = ref.getStartPoint();
            } else {
                throw new DataSourceException("null maneuver");
            }
        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                step = trip.getRoute().getStep(index);
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }

        return step.getEndPoint().getSecondary();
    }

    /**
     * @see NavigationSession#getTrafficIncident()
     */
    @Override
    public TrafficIncident2 getTrafficIncident() {
        // Returns what setIncident last stored, or null.
        return audioSettings;
    }

    /**
     * @see NavigationSession#getStackDistance(int)
     */
    @Override
    public double getStackDistance(int maneuver) {
        return trip.getStatus().getStackDistance();
    }

    /**
     * @see NavigationSession#getSoundCode(int)
     */
    @Override
    public String getSoundCode(int index) throws DataSourceException {
        // A stack setting of false that has not been reset blocks every index; this is checked
        // before the special cases.
        if (stackStale && !stackCached) {
            throw new DataSourceException("no stack");
        } else if (index == -4) {
            return "";
        } else if (index == -5) {
            return "";
        } else if (index == -3) {
            return "";
        }

        if (trip.getStatus() == null) {
            throw new DataSourceException("not supported");
        }
        // Announce stages 7, 8 and 9 are refused with an exception; every other stage continues.
        short state = trip.getStatus().getAnnounceStage();
        switch (state) {
        case 7:
        case 8:
        case 9:
            throw new DataSourceException("Invalid State");
        default:
        }

        // -6 is looked up as maneuver 0 and returns its end point's own command. Any other index
        // needs stack advice on the end point and a non-null anchor, and returns the anchor's
        // command.
        RegionSnapshot region = getManeuver((index != -6) ? index : 0);
        if (region.getEndPoint() == null
                || ((!region.getEndPoint().getStackAdvise() || region.getAnchor() == null)
                        && index != -6)) {
            throw new DataSourceException("no stack");
        }
        Maneuver man = (index == -6) ? region.getEndPoint() : region
                .getAnchor();
        return man.getCommand();
    }

    /**
     * @see NavigationSession#getStepNumber(int)
     */
    @Override
    public int getStepNumber(int index) throws DataSourceException {
        // Off route the step number is index + 1, so index 0 is step 1.
        if (trip.isOffRoute()) {
            return index + 1;
        }

        // -3 is read as maneuver 0. CommandKinds.getIndexRange fills range for the region's count;
        // a false return means the index has no range.
        index = (index != -3) ? index : 0;
        RegionSnapshot ref = getManeuver(index);
        int[] range = new int[2];
        if (CommandKinds.getIndexRange(trip, ref.getCount(), range)) {
            return range[0];
        } else {
            throw new DataSourceException("invalid maneuver");
        }
    }

    /**
     * @see NavigationSession#getTotalSteps(int)
     */
    @Override
    public int getTotalSteps(int index) throws DataSourceException {
        // Off route the total is the segment count; on route it is the second value of the range
        // that getStepNumber reads.
        if (trip.isOffRoute()) {
            return trip.getRoute().getSegmentCount();
        }

        index = (index != -3) ? index : 0;
        RegionSnapshot ref = getManeuver(index);
        int[] range = new int[2];
        if (CommandKinds.getIndexRange(trip, ref.getCount(), range)) {
            return range[1];
        } else {
            throw new DataSourceException("invalid maneuver");
        }
    }

    /**
     * Helper method to access internal trip maneuvers
     */
    private RegionSnapshot getManeuver(int index) throws DataSourceException {
        // Every on-route lookup passes through here. The route must be a NavRoute, and a summary
        // with no end point is rejected except at -1 and -3, so callers must check those two
        // themselves.
        RegionSnapshot ref = ((NavRoute)trip.getRoute())
                .summarizeFrom(index, true);
        if ((ref.getEndPoint() == null)
                && ((index != -1) && (index != -3))) {
            throw new DataSourceException("invalid maneuver");
        } else {
            return ref;
        }
    }

    /**
     * Helper method to access internal trip maneuvers
     */
    private Maneuver getBaseManeuver(int index) throws DataSourceException {
        // Stricter than getManeuver: -1 and -3 also throw here, so the returned maneuver is never
        // null.
        RegionSnapshot ref = getManeuver(index);
        if (ref.getEndPoint() == null) {
            throw new DataSourceException("null base maneuver");
        } else {
            return ref.getEndPoint();
        }
    }

    /**
     * @see NavigationSession#getTurnCode(int)
     */
    @Override
    public String getTurnCode(int index) throws DataSourceException {
        return getCommandPrefix(index, false);

    }

    /**
     * @see NavigationSession#getCommandTextStrict(int)
     */
    @Override
    public String getCommandTextStrict(int index) throws DataSourceException {
        return getCommandPrefix(index, true);
    }

    /**
     * @see NavigationSession#getNextPosition(int)
     */
    @Override
    public int getNextPosition(int index) {
        // -6 maps to position 0.
        if (index == -6) {
            return 0;
        } else {
            if (trip.isOffRoute() == false) {
                // getManeuver can throw out of this method, which declares nothing, so
                // DataSourceException must be unchecked. On route, the method takes the end
                // point's maneuver id, steps one past it, and returns the id found from there. It
                // returns -1 past the last segment or when no end point is found.
                RegionSnapshot region = getManeuver(index);
                if (region.getEndPoint() == null) {
                    return -1;
                }
                index = ((RouteManeuver)region.getEndPoint()).getManeuverId() + 1;
                if (!(index < trip.getRoute().getSegmentCount())) {
                    return -1;
                }

                region = getManeuver(index);
                if (region.getEndPoint() != null) {
                    return ((RouteManeuver)region.getEndPoint()).getManeuverId();
                } else {
                    return -1;
                }
            } else {
                // Off route the result is index + 1 with no check against the count, so the last
                // index returns the count itself.
                if ((index < trip.getRoute().getSegmentCount()) == false) {
                    return -1;
                }
                return index + 1;
            }
        }
    }

    /**
     * @see NavigationSession#hasTowardName(int)
     */
    @Override
    public boolean hasTowardName(int index) throws DataSourceException {
        // Answers from the chosen maneuver's end point. On route the maneuver is the region's
        // start point, and -3 gives false.
        Maneuver step = null;

        if (trip.isOffRoute() == false) {
            if (index == -3) {
                return false;
            }
            RegionSnapshot ref = getManeuver(index);
            if (ref.getStartPoint() != null) {
                step = ref.getStartPoint();
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                step = trip.getRoute().getStep(index);
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }

        return step.getEndPoint().isToward();
    }

    /**
     * @see NavigationSession#isRightSideTraffic(int)
     */
    @Override
    public boolean isRightSideTraffic(int index) {
        // Reads the step's validity flag directly, with no off-route branch, so index must be a
        // valid getStep index.
        return trip.getRoute().getStep(index).isValid();
    }

    /**
     * @see NavigationSession#hasAudioFlag(int)
     */
    @Override
    public boolean hasAudioFlag(int index) throws DataSourceException {
        // On route, tests the street at the end of the region start point; off route, the step's
        // intersection road. -3 gives false on route.
        StreetInfo streetInfo = null;
        if (trip.isOffRoute() == false) {
            if (index == -3) {
                return false;
            }
            RegionSnapshot ref = getManeuver(index);
            if (ref.getStartPoint() != null) {
                streetInfo = ref.getStartPoint().getEndPoint();
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                streetInfo = ((RouteManeuver)trip.getRoute()
                        .getStep(index)).getIntersectionRoadInfo();
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }

        return streetInfo.isUnnamed();
    }

    /**
     * @see NavigationSession#isUnnamed(int)
     */
    @Override
    public boolean isUnnamed(int index) throws DataSourceException {
        // Uses the region's start point on route and the step off route, then reports whether that
        // maneuver's end point is unnamed.
        Maneuver step = null;
        if (trip.isOffRoute() == false) {
            if (index == -3) {
                return false;
            }
            RegionSnapshot ref = getManeuver(index);
            if (ref.getStartPoint() != null) {
                step = ref.getStartPoint();
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                step = trip.getRoute().getStep(index);
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }

        return step.getEndPoint().isUnnamed();

    }

    /**
     * @see NavigationSession#getOpronun(int)
     */
    @Override
    public String getOpronun(int index) throws DataSourceException {
        // Returns the origin street's pronunciation only when that street is unnamed, otherwise
        // null. -6 and -3 give null in both branches.
        StreetInfo streetInfo = null;
        if (index == -6 || index == -3) {
            return null;
        }
        if (trip.isOffRoute() == false) {
            RegionSnapshot ref = getManeuver(index);
            if (ref.getStartPoint() != null) {
                streetInfo = ref.getStartPoint().getStartPoint();
            } else {
                throw new DataSourceException("invalid maneuver");
            }

        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                streetInfo = trip.getRoute().getStep(index)
                        .getStartPoint();
            } else {
                throw new DataSourceException("invalid maneuver");
            }

        }
        if (streetInfo.isUnnamed()) {
            return streetInfo.getPronunciation();
        } else {
            return null;
        }
    }

    /**
     * @see NavigationSession#getDpronun(int)
     */
    @Override
    public String getDpronun(int index) throws DataSourceException {
        // The destination counterpart of getOpronun. Here -3 and -6 are special only on route; off
        // route they go through the bounds check to getStep.
        StreetInfo streetInfo = null;
        if (trip.isOffRoute() == false) {
            if ((index == -3)
                    || (index == -6)) {
                return null;
            }
            RegionSnapshot ref = getManeuver(index);
            if (ref.getEndPoint() != null) {
                streetInfo = ref.getEndPoint().getEndPoint();
            } else {
                throw new DataSourceException("invalid maneuver");
            }

        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                streetInfo = trip.getRoute().getStep(index)
                        .getEndPoint();
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }
        if (streetInfo.isUnnamed()) {
            return streetInfo.getPronunciation();
        } else {
            return null;
        }
    }

    /**
     * @see NavigationSession#getHwyExitPronun(int)
     */
    @Override
    public String getHwyExitPronun(int index) throws DataSourceException {
        // Returns null off route and for -3 and -6. Otherwise it reads the step by index without
        // getManeuver, and returns the end point's pronunciation only if
        // CommandKinds.isPronunCommand accepts the step's command.
        Maneuver step = null;
        if (index == -3 || index == -6
                || trip.isOffRoute() == true) {
            return null;
        }
        step = trip.getRoute().getStep(index);
        if (CommandKinds.isPronunCommand(step.getCommand())) {
            return step.getEndPoint().getPronunciation();
        } else {
            return null;
        }
    }

    /**
     * @see NavigationSession#getCardinal(int)
     */
    @Override
    public String getCardinal(int index) throws DataSourceException {
        // On route the end point is checked, but the heading is read from the region's start
        // point.
        Maneuver step = null;
        if (trip.isOffRoute() == false) {
            RegionSnapshot ref = getManeuver(index);
            if (ref.getEndPoint() != null) {
                step = ref.getStartPoint();
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                step = trip.getRoute().getStep(index);
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }

        // The step must be a RouteManeuver; StringUtils2 turns its current heading into a compass
        // word.
        return StringUtils2
                .getCompassDirection(((RouteManeuver)step).getCurrentHeading());
    }

    /**
     * @see NavigationSession#getAheadDistance(int)
     */
    @Override
    public double getAheadDistance(int maneuver) throws DataSourceException {
        // The same sum getTimeToManeuver starts from: getDistanceUpTo of the region's count, with
        // no speed pull-back.
        RegionSnapshot region = getManeuver(maneuver);
        return getDistanceUpTo(region.getCount());
    }

    /**
     * @see NavigationSession#getNextSignificantDist(int)
     */
    @Override
    public double getNextSignificantDist(int count) {
        // -1 gives 0. Otherwise the result starts from the live distance to the current maneuver
        // and adds step lengths from count + 1 through the position getNextSignificantPosition
        // finds.
        if (count == -1) {
            return 0.0;
        }

        double x = trip.getStatus().getManeuverDistance();
        int next = getNextSignificantPosition(count);
        // With no second flagged step ahead, only the live distance is returned.
        if (next == -1) {
            return x;
        }

        // find sum of maneuver distances between curr and next
        for (int i = count + 1; i <= next; ++i) {
            // Example: live 200, count 3, next 5, with steps 4 and 5 of 300 and 150, gives 650.
            x += trip.getRoute().getStep(i).getDistance();
        }

        return x;
    }

    /**
     * @see NavigationSession#getCountryCode2(int)
     */
    @Override
    public String getCountryCode2(int count) {
        // Reads the step by index directly, with no off-route branch or bounds check.
        return trip.getRoute().getStep(count).getCountryCode();
    }

    /**
     * @see NavigationSession#isDestinationPronunAvailable(int)
     */
    @Override
    public boolean isDestinationPronunAvailable(int maneuver) {
        // Once a destination setting has been made, two gates apply. Without forced named
        // pronunciations, setDestinationEnabled(false) blocks; with them,
        // setStackTurnDestinationEnabled(false) blocks. resetDestination lifts both.
        if (checkStale) {
            if (!forceNamed && !checkCached) {
                return false;
            } else if (forceNamed && !checkForced) {
                return false;
            }
        }

        Vector audio = new Vector();
        // An unnamed destination's pronunciation is used directly; otherwise appendDpronunBase
        // supplies one, or nothing.
        String x = this.getDpronun(maneuver);
        if (x != null) {
            if (LogFlags.DEBUG) {
                debug.info("AudioInstructionState"
                        + ".append(dpronun-base, unnamed): " + x);
            }
            audio.addElement(x);
        } else {
            appendDpronunBase(maneuver, audio);
        }
        if (audio.isEmpty() == false) {
            String name = (String)audio.elementAt(0);
            // Only the first collected key is tested: NIM keys pass, and others need
            // pronunFileExists.
            return name.startsWith("NIM") || this.pronunFileExists(name);
        } else {
            return false;
        }
    }

    /**
     * @see NavigationSession#isOriginPronunAvailable(int)
     */
    @Override
    public boolean isOriginPronunAvailable(int maneuver) {

        // The origin-side counterpart of isDestinationPronunAvailable, with no setting gate.
        Vector audio = new Vector();
        String x = this.getOpronun(maneuver);
        if (x != null) {
            audio.addElement(x);
        } else {
            appendUnnamedOpronun(maneuver, audio);
        }
        if (audio.isEmpty() == false) {
            String name = (String)audio.elementAt(0);
            return name.startsWith("NIM") || this.pronunFileExists(name);
        } else {
            return false;
        }

    }

    /**
     * @see NavigationSession#hasTcRoadPronun(int)
     */
    @Override
    public boolean hasTcRoadPronun(int maneuver) {
        StreetInfo streetInfo = null;

        // Tests the origin street of the region's start point, named or not; its pronunciation
        // must have a voice file or locale match. A missing start point gives false.
        RegionSnapshot ref = getManeuver(maneuver);
        if (ref.getStartPoint() != null) {
            streetInfo = ref.getStartPoint().getStartPoint();
        } else {
            return false;
        }
        return pronunFileExists(streetInfo.getPronunciation());

    }

    /**
     * @see NavigationSession#isLongManeuver(int)
     */
    @Override
    public boolean isLongManeuver(int maneuver) {
        // Long means at or above the configuration's keep distance: 800 against 500 is long, and
        // so is 500. Off route the step length is used after a bounds check. On route, negative
        // indices give false, and otherwise the region start point's distance plus the region
        // distance is used.
        double r = 0.0;
        if (trip.isOffRoute() == true) {
            if ((maneuver < trip.getRoute().getSegmentCount()) == false) {
                return false;
            }
            Maneuver step = trip.getRoute().getStep(maneuver);
            r = step.getDistance();
        } else {
            if (maneuver < 0) {
                return false;
            }
            RegionSnapshot region = getManeuver(maneuver);
            if (region.getStartPoint() == null) {
                return false;
            }
            r = region.getStartPoint().getDistance() + region.getDistance();
        }
        return r >= dataSource.getKeepDistanceValue();
    }

    /**
     * @see NavigationSession#isStackedSound()
     */
    @Override
    public boolean isStackedSound() {
        // Returns forceNamed from setStackedSound; the same flag decides which gates apply in the
        // pronunciation availability checks.
        return forceNamed;
    }

    /**
     * @see NavigationSession#isIgnoreCompare()
     */
    @Override
    public boolean isIgnoreCompare() {
        return ignoreCompare;
    }

    /**
     * @see NavigationSession#getPgpPrepPronun(int)
     */
    @Override
    public String getPgpPrepPronun(int index) throws DataSourceException {
        // Reads the base maneuver's previous guidance sign; -1 and -3 already fail in
        // getBaseManeuver.
        Maneuver base = getBaseManeuver(index);
        GuidancePoint sign = base.getPreviousSign();
        if (sign != null) {
            return sign.getPrepPronunKey();
        } else {
            throw new DataSourceException("PGppreppronun not exist.");
        }
    }

    /**
     * @see NavigationSession#getPgpPronun(int)
     */
    @Override
    public String getPgpPronun(int index) throws DataSourceException {
        // pendingPronun is raised before the lookup, so a failed lookup still leaves it set; only
        // setRetryPending clears it.
        if (!forceNamed)
            pendingPronun = true;
        Maneuver base = getBaseManeuver(index);
        if (base.getPreviousSign() == null) {
            throw new DataSourceException("PGppronu not exist.");
        }
        return base.getPreviousSign().getGuidancePointPronunKey();
    }

    /**
     * @see NavigationSession#getTgpPrepPronun(int)
     */
    @Override
    public String getTgpPrepPronun(int index) throws DataSourceException {
        // The next-sign counterpart of getPgpPrepPronun.
        Maneuver base = getBaseManeuver(index);
        if (base.getNextSign() == null) {
            throw new DataSourceException("TGppreppronun not exist.");
        }
        return base.getNextSign().getPrepPronunKey();
    }

    /**
     * @see NavigationSession#getTgpPronun(int)
     */
    @Override
    public String getTgpPronun(int index) throws DataSourceException {
        // As in getPgpPronun, the flag is raised before anything can throw.
        if (!forceNamed)
            pendingPronun = true;
        Maneuver base = getBaseManeuver(index);
        if (base == null || base.getNextSign() == null) {
            throw new DataSourceException("TGppronun not exist.");
        }
        return base.getNextSign().getGuidancePointPronunKey();
    }

    /**
     * @see NavigationSession#isFxManeuver(int)
     */
    @Override
    public boolean isFxManeuver(int index) {
        String command = null;
        // getBaseManeuver never returns null, so failures come out as its DataSourceException.
        // Otherwise this is true when the command begins with FX..
        Maneuver base = getBaseManeuver(index);
        if (base != null) {
            command = base.getCommand();
        } else {
            return false;
        }
        return command.startsWith("FX.");
    }

    /**
     * @see NavigationSession#isHighwayExit(int)
     */
    @Override
    public boolean isHighwayExit(int index) {
        // True when CommandKinds classifies the base maneuver's command as type 2.
        Maneuver base = getBaseManeuver(index);
        if (base == null) {
            return false;
        } else {
            return 2 == CommandKinds.getCommandType(base
                    .getCommand());
        }
    }

    /**
     * @see NavigationSession#hasExitPronun(int)
     */
    @Override
    public boolean hasExitPronun(int index) {
        // Needs an exit pronunciation on the end point that is in the audio cache or a supported
        // locale; no voice file is looked up.
        String num = getBaseManeuver(index).getEndPoint()
                .getExitPronunciation();
        return num != null && isPronunAvailable(num);
    }

    /**
     * @see NavigationSession#getHwyExitPronunAlt(int)
     */
    @Override
    public String getHwyExitPronunAlt(int index) throws DataSourceException {
        // Reads the end point's exit pronunciation rather than its general one, and throws when it
        // is null.
        Maneuver base = getBaseManeuver(index);

        if (base.getEndPoint().getExitPronunciation() == null) {
            throw new DataSourceException("ExitNumber not exist.");
        }
        return base.getEndPoint().getExitPronunciation();
    }

    /**
     * @see NavigationSession#getExitNumberText(int)
     */
    @Override
    public String getExitNumberText(int index) throws DataSourceException {
        // Falls back from the exit number to the end point's secondary name, and throws only when
        // both are null.
        Maneuver base = getBaseManeuver(index);
        if (base.getEndPoint().getExitNumber() != null) {
            return base.getEndPoint().getExitNumber();
        }
        if (base.getEndPoint().getSecondary() == null) {
            throw new DataSourceException("ExitNumber not exist.");
        }
        return base.getEndPoint().getSecondary();
    }

    /**
     * @see NavigationSession#getLgPronun(int)
     */
    @Override
    public String getLgPronun(int index) throws DataSourceException {
        // Needs a signpost on the base maneuver.
        Maneuver base = getBaseManeuver(index);
        if (base.getSignpost() == null) {
            throw new DataSourceException("Lane ProunKey not exist.");
        }
        return base.getSignpost().getLgPronunciation();
    }

    /**
     * @see NavigationSession#getLgPrepPronun(int)
     */
    @Override
    public String getLgPrepPronun(int index) throws DataSourceException {
        // Needs a signpost on the base maneuver, like getLgPronun.
        Maneuver base = getBaseManeuver(index);
        if (base.getSignpost() == null) {
            throw new DataSourceException("Lane PreProunKey not exist.");
        }
        return base.getSignpost().getLgPrepPronunciation();
    }

    /**
     * @see NavigationSession#hasNaturalGuidance(int, int)
     */
    @Override
    public boolean hasNaturalGuidance(int maneuver, int mode) {
        // A global guidance setting of false from setGlobalGuidanceEnabled blocks all natural
        // guidance until resetGlobalGuidance.
        if (laneCacheStale && !laneCached) {
            return false;
        }
        // The guidance point setting also gates, but only when named pronunciations are not
        // forced.
        if (!forceNamed && baseCacheStale && !baseCached) {
            return false;
        }

        GuidancePoint sign = getPronunEntry(maneuver, mode);
        if (sign != null) {
            String p = sign.getPrepPronunKey();
            String q = sign.getGuidancePointPronunKey();
            // The prep and point keys are playable either as two separate keys or as one key
            // joined by a plus sign, such as p+q.
            if ((this.isPronunAvailable(p) && this.isPronunAvailable(q))
                    || this.isPronunAvailable(p + "+" + q)) {
                return true;
            }
        }
        return false;

    }

    /**
     * @see NavigationSession#hasLaneGuidance(int, int)
     */
    @Override
    public boolean hasLaneGuidance(int maneuver, int mode) {

        // A lane setting of false blocks this until resetLaneGuidance.
        if (laneForceStale && !laneForced) {
            return false;
        }

        // Natural guidance takes precedence: when hasNaturalGuidance is true this returns false,
        // so the two are never both true for the same arguments.
        if (this.hasNaturalGuidance(maneuver, mode)) {
            return false;
        }

        Maneuver man = getBaseManeuver(maneuver);
        if (man.getSignpost() != null) {
            String p = man.getSignpost().getLgPrepPronunciation();
            String q = man.getSignpost().getLgPronunciation();
            // Both lane keys must be non-null and available on their own; unlike natural guidance,
            // there is no combined-key fallback.
            if ((p != null) && (q != null) && this.isPronunAvailable(p)
                    && this.isPronunAvailable(q)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get either the previous or next pronun entry.
     * 
     * @param index
     *            The maneuver from which we want the entry.
     * @param type
     *            4 for the previous sign, anything else for the next sign
     * @return The appropriate entry
     */
    private GuidancePoint getPronunEntry(int index, int type)
            throws DataSourceException {
        Maneuver step = getBaseManeuver(index);
        // Mode 4 selects the previous sign and any other value the next sign. hasNaturalGuidance and
        // isGuidancePointType pass their mode straight through.
        return type == 4 ? step
                .getPreviousSign() : step.getNextSign();
    }

    /**
     * Utility method for testing whether the pronunciation string appears to
     * yield a valid soundset file
     * 
     * @param name
     *            The name to test.
     * @return true if it appears to be a valid soundset
     */
    @Override
    public boolean pronunFileExists(String name) {
        // Accepts a name the route has a voice file for or supports as a locale; a null trip gives
        // false. The audio cache is not consulted, unlike in isPronunAvailable.
        if ((trip != null)
                && ((trip.getRoute().getVoiceFile(name) != null) || (trip
                        .getRoute().supportsLocale(name)))) {
            return true;
        }
        return false;
    }

    /**
     * @see NavigationSession#getManeuverDistance(int)
     */
    @Override
    public double getManeuverDistance(int count) throws DataSourceException {
        // On route the length is the region start point's distance plus the region distance, with
        // no live position. Off route it is the step length.
        if (trip.isOffRoute() == false) {
            RegionSnapshot region = getManeuver(count);
            if (region.getEndPoint() == null) {
                throw new DataSourceException("invalid maneuver");
            }

            return region.getStartPoint().getDistance() + region.getDistance();

        } else {
            if ((count < trip.getRoute().getSegmentCount()) == true) {
                return trip.getRoute().getStep(count).getDistance();
            } else {
                throw new DataSourceException("invalid maneuver");
            }

        }

    }

    /**
     * @see NavigationSession#getDistance(int)
     */
    @Override
    public double getDistance(int index) throws DataSourceException {
        // Like getManeuverDistance, but the current maneuver reports the live remaining distance.
        if (trip.isOffRoute() == false) {
            RegionSnapshot region = getManeuver(index);
            if (region.getEndPoint() == null) {
                throw new DataSourceException("invalid maneuver");
            }

            double x = 0.;
            // Called by the current maneuver, return the dist to it.

            if (index == trip.getStatus().getCurrentManeuverIndex()) {
                x = trip.getStatus().getManeuverDistance();
            } else {
                x = region.getStartPoint().getDistance();
                // When setProcessingNext(true) is in effect, the live distance is added. Example:
                // live 150, start-point distance 400 and region 50 give 600 with the flag and 450
                // without.
                if (isProcessingNext()) {
                    x = trip.getStatus().getManeuverDistance() + x;
                }
                x += region.getDistance();

            }
            return x;

        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                return trip.getRoute().getStep(index).getDistance();
            } else {
                throw new DataSourceException("invalid maneuver");
            }

        }

    }

    @Override
    public boolean isFlagQ() {
        return flagQ;
    }

    @Override
    public boolean isProcessingNext() {
        // Returns flagR, which getDistance reads.
        return flagR;
    }

    /**
     * @see NavigationSession#getDestinationNameBase(int)
     */
    @Override
    public String getDestinationNameBase(int index) throws DataSourceException {
        // Like getDestinationName, but on route it reads the region's start point and off route it
        // does not remap -6 or -3.
        Maneuver step = null;

        if (trip.isOffRoute() == false) {
            RegionSnapshot ref = getManeuver(index);
            if (ref.getStartPoint() != null) {
                step = ref.getStartPoint();
            } else {
                throw new DataSourceException("null base maneuver");
            }
        } else {
            if ((index < trip.getRoute().getSegmentCount()) == true) {
                step = trip.getRoute().getStep(index);
            } else {
                throw new DataSourceException("invalid maneuver");
            }
        }

        return step.getEndPoint().getPrimary();
    }

    /**
     * Drops these four references only; flags, the counter, the audio cache and the incident keep
     * their values. Methods that test trip for null keep answering, and isPositionReady then
     * returns true.
     */
    public void destroy() {
        trip = null;
        dataSource = null;
        destination = null;
        pronunProvider = null;
    }

    /**
     * @see NavigationSession#appendUnnamedOpronun(int, Vector)
     */
    @Override
    public void appendUnnamedOpronun(int index, Vector audio)
            throws DataSourceException {
        // Appends the pronunciation of the origin street of the region's start point without
        // checking whether the street is named; a null key appends nothing.
        String t = null;
        if (index == -3
                || index == -6) {
            // -3 and -6 are read as maneuver 0.
            index = 0;
        }

        RegionSnapshot region = getManeuver(index);
        if (region.getStartPoint() != null) {
            StreetInfo base = region.getStartPoint().getStartPoint();
            t = base.getPronunciation();
            // The debug output and the NIM warning happen only when LogFlags.DEBUG is on; the key
            // is appended either way.
            if (LogFlags.DEBUG) {
                debug.info(
                        "DataSourceImpl.getOriginPronunDataSource().getOriginPronunDataSource: "
                                + t);
                if (t != null) {
                    if (t.startsWith("NIM")) {
                        debug
                                .logDebug("WARNING: A NAMED PRONUN SHOULD NEVER BE A RESERVED NAME (NIMx)");
                    }
                }
            }
            if (t != null) {
                audio.addElement(t);
            }
        } else {
            throw new DataSourceException("null base maneuver");
        }
    }

    /**
     * @see NavigationSession#appendTcRoadPronun(int, Vector)
     */
    @Override
    public void appendTcRoadPronun(int index, Vector audio)
            throws DataSourceException {
        // Special indices are not remapped here; -1 and -3 reach the start-point check unchanged.
        RegionSnapshot region = getManeuver(index);
        if (region.getStartPoint() != null) {
            StreetInfo base = region.getStartPoint().getStartPoint();
            String t = base.getPronunciation();
            // Unlike appendUnnamedOpronun, only a known pronunciation is appended.
            if (t != null && pronunFileExists(t)) {
                audio.addElement(t);
            }

        } else {
            throw new DataSourceException("null base maneuver");
        }
    }

    /**
     * @see NavigationSession#appendDpronun(int, Vector)
     */
    @Override
    public void appendDpronun(int index, Vector audio)
            throws DataSourceException {
        String t = null;
        // -3 uses maneuver 0's origin pronunciation instead.
        if (index == -3) {
            appendUnnamedOpronun(0, audio);
            return;
        }

        // -6 reads the destination street of maneuver 0.
        RegionSnapshot region = getManeuver(index == -6 ? 0 : index);

        if (region.getEndPoint() != null) {
            StreetInfo base = region.getEndPoint().getEndPoint();
            t = base.getPronunciation();
            if (LogFlags.DEBUG) {
                debug.info(
                        "DataSourceImpl.getDestinationPronunDataSource()"
                                + ".getDestinationPronunDataSource: " + t);
                if (t != null) {
                    if (t.startsWith("NIM")) {
                        debug
                                .logDebug("WARNING: A NAMED PRONUN SHOULD NEVER BE A RESERVED NAME (NIMx)");
                    }
                }
            }
            if (t != null) {
                audio.addElement(t);
            }
        } else {
            throw new DataSourceException("null maneuver");
        }
    }

    /**
     * @see NavigationSession#appendIpronun(int, Vector)
     */
    @Override
    public void appendIpronun(int index, Vector audio)
            throws DataSourceException {
        String t = null;
        // Appends the intersection road's pronunciation whether or not the road is named, unlike
        // getIpronun, which returns it only for unnamed roads.
        RegionSnapshot region = getManeuver(index);
        if (region.getStartPoint() != null) {
            StreetInfo base = ((RouteManeuver)region.getStartPoint())
                    .getIntersectionRoadInfo();
            t = base.getPronunciation();
            if (LogFlags.DEBUG) {
                debug.info(
                        "DataSourceImpl.getIntersectionPronunDataSource()"
                                + ".getIntersectionPronunDataSource: " + t);
                if (t != null) {
                    if (t.startsWith("NIM")) {
                        debug
                                .logDebug("WARNING: A NAMED PRONUN SHOULD NEVER BE A RESERVED NAME (NIMx)");
                    }
                }
            }
            if (t != null) {
                audio.addElement(t);
            }
        } else {
            throw new DataSourceException("null base maneuver");
        }
    }

    /**
     * @see NavigationSession
     *      #appendDpronunBase(int, Vector)
     */
    @Override
    public void appendDpronunBase(int index, Vector audio)
            throws DataSourceException {
        String t = null;
        // Differs from appendDpronun by sending -6, as well as -3, to maneuver 0's origin
        // pronunciation.
        if (index == -3 || index == -6) {
            appendUnnamedOpronun(0, audio);
            return;
        }

        RegionSnapshot region = getManeuver(index);
        if (region.getEndPoint() != null) {
            StreetInfo base = region.getEndPoint().getEndPoint();
            t = base.getPronunciation();
            if (LogFlags.DEBUG) {
                debug.info(
                        "DataSourceImpl.getDestinationPronunBaseDataSource()"
                                + ".getDestinationPronunBaseDataSource: "
                                + t);
                if (t != null) {
                    if (t.startsWith("NIM")) {
                        debug
                                .logDebug("WARNING: A NAMED PRONUN SHOULD NEVER BE A RESERVED NAME (NIMx)");
                    }
                }
            }
            if (t != null) {
                audio.addElement(t);
            }
        } else {
            throw new DataSourceException("null maneuver");
        }
    }

    /**
     * @see NavigationSession#isGuidancePointType(int, int, int, boolean)
     */
    @Override
    public boolean isGuidancePointType(int index, int mode, int type, boolean d) {
        // mode picks the previous sign (4) or the next sign.
        GuidancePoint entry = getPronunEntry(index, mode);
        if (entry == null) {
            return false;
        }

        int style = entry.getType();

        // d inverts the comparison, but a missing sign gives false in both senses, so d true does
        // not mean a sign exists.
        if (d) {
            return (style != type);
        } else {
            return (style == type);
        }
    }

    /**
     * @see NavigationSession#getNextSignificantPosition(int)
     */
    @Override
    public int getNextSignificantPosition(int count) {
        // Scans forward from count inclusive and returns the second flagged segment, or -1 if
        // fewer than two remain. Example: flags at 3, 5 and 8 with count 2 give 5; with count 4
        // they give 8.
        int j = 0;

        while (count < trip.getRoute().getSegmentCount()) {
            if (trip.getRoute().hasFlag(count)) {
                // look for the second flagged maneuver
                if (++j == 2) {
                    return count;
                }
            }

            ++count;
        }

        return -1;
    }

    /**
     * @param configx
     *            the configuration to use
     */
    @Override
    public void setDataSource(NavigationConfig configx) {
        // Replaces the configuration for on-route totals and for getMaxDistance, isMetric,
        // getTurnDirection and isLongManeuver; off-route totals still use the trip's settings.
        dataSource = configx;
    }

    @Override
    public void setGlobalGuidanceEnabled(boolean check) {
        // Records the value and marks it set; hasNaturalGuidance, and through it hasLaneGuidance,
        // obey it until resetGlobalGuidance.
        laneCached = check;
        laneCacheStale = true;
    }

    @Override
    public void setStackedSound(boolean newVal) {
        forceNamed = newVal;
    }

    @Override
    public void setIgnoreCompare(boolean newVal) {
        ignoreCompare = newVal;

    }

    @Override
    public void setLaneGuidanceEnabled(boolean b) {
        // Gates only hasLaneGuidance, until resetLaneGuidance.
        laneForced = b;
        laneForceStale = true;

    }

    @Override
    public void setDestinationEnabled(boolean b) {
        // Shares the marker with setStackTurnDestinationEnabled, so calling either one turns on
        // both gates in isDestinationPronunAvailable.
        checkCached = b;
        checkStale = true;
    }

    @Override
    public void setStackTurnDestinationEnabled(boolean b) {
        // Used by isDestinationPronunAvailable only when named pronunciations are forced.
        checkForced = b;
        checkStale = true;
    }

    @Override
    public void setStackEnabled(boolean b) {
        // Gates getSoundCode, and through it isStackSoundAvailable, until resetStack.
        stackCached = b;
        stackStale = true;

    }

    @Override
    public void setFlagQ(boolean b) {
        flagQ = b;

    }

    @Override
    public void setProcessingNext(boolean b) {
        // Read by getDistance through isProcessingNext.
        flagR = b;

    }

    @Override
    public void setTrafficEnabled(boolean b) {
        // Read back through isPreviewActive.
        previewActive = b;
    }

    @Override
    public void setBriefMode(boolean b) {
        // Read back through isUseShortUnits.
        announceActive = b;
    }

    /**
     * @return the suppressed
     */
    @Override
    public boolean isFirstAnnouncement() {
        // Returns the value last passed to setStartAnnouncement.
        return suppressed;
    }

    /**
     * @param s
     *            the suppressed to set
     */
    @Override
    public void setStartAnnouncement(boolean s) {
        suppressed = s;
    }

    /**
     * @return the pendingPronun
     */
    @Override
    public boolean isRetryPending() {
        // Set by getPgpPronun and getTgpPronun when named pronunciations are not forced.
        return pendingPronun;
    }

    /**
     * @param p
     *            the pendingPronun to set
     */
    @Override
    public void setRetryPending(boolean p) {
        pendingPronun = p;
    }

    @Override
    public void resetGuidancePoint() {
        // Clears only the marker, so hasNaturalGuidance stops gating on the guidance point value;
        // the value itself is kept.
        baseCacheStale = false;
    }

    @Override
    public void setGuidancePointEnabled(boolean b) {
        // Records the value and marks it set, so hasNaturalGuidance gates on it while named
        // pronunciations are not forced.
        baseCached = b;
        baseCacheStale = true;
    }

    @Override
    public void resetGlobalGuidance() {
        // Clears only the marker, leaving laneCached as last set.
        laneCacheStale = false;

    }

    @Override
    public void setAudioCache(Hashtable map) {
        // Stores the reference; isPronunAvailable looks keys up in it, and null turns that lookup
        // off.
        pronunTable = map;
    }

    /**
     * 
     * @return The pronunTable for this instance, or null if it has not been
     *         set.
     */
    @Override
    public Hashtable getAudioCache() {
        return pronunTable;
    }

    /**
     * @see NavigationSession#isFmrPronunAvailable()
     */
    @Override
    public boolean isFmrPronunAvailable() {
        // Mirrors appendFmrPronun: the route status's pronunciation is tested when present,
        // otherwise maneuver 0's origin availability is used.
        if (trip == null) {
            return false;
        }
        if (trip.getRoute() == null) {
            return false;
        }
        if (trip.getRoute().getStatus() == null) {
            return isOriginPronunAvailable(0);
        }
        String name = trip.getRoute().getStatus().getPronunciation();
        if (name != null) {
            // NIM keys pass without a lookup; other keys need pronunFileExists.
            return name.startsWith("NIM") || pronunFileExists(name);
        } else {
            return isOriginPronunAvailable(0);
        }
    }

    /**
     * @see NavigationSession#resetLaneGuidance()
     */
    @Override
    public void resetLaneGuidance() {
        // Clears only the marker, lifting the gate in hasLaneGuidance.
        laneForceStale = false;
    }

    /**
     * @see NavigationSession#resetDestination()
     */
    @Override
    public void resetDestination() {
        // Lifts both destination gates in isDestinationPronunAvailable.
        checkStale = false;
    }

    /**
     * @see NavigationSession#resetStack()
     */
    @Override
    public void resetStack() {
        // Lifts the stack gate in getSoundCode.
        stackStale = false;
    }

    /**
     * @see NavigationSession#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        // Same answer as isPositionReady while a trip exists, but throws once trip is null.
        return this.trip.getStatus().isFixReceived();
    }

    /**
     * @see NavigationSession#isShowSpeedCamera()
     */
    @Override
    public boolean isShowSpeedCamera() {
        // Always false off route; on route it follows the navigation state's calculating flag.
        if (!trip.isOffRoute()) {
            return trip.getNavigationState().isCalculating();
        }
        return false;
    }

    /**
     * @see NavigationSession#isPositionReady()
     */
    @Override
    public boolean isPositionReady() {
        if (trip != null) {
            return trip.getStatus().isFixReceived();
        }
        // With no trip, reports ready.
        return true;
    }

    /**
     * @see NavigationSession#setDestination(Place2)
     */
    @Override
    public void setDestination(Place2 dest) {
        this.destination = dest;
    }

    /**
     * @see NavigationSession#setTrafficTrigger(int)
     */
    @Override
    public void setTrafficTrigger(int state) {
        // Stores the state read by getTrafficTurnCode, isInCongestion and getNavState.
        this.navState = state;
    }

    /**
     * @see NavigationSession#setAnnouncementKind(int)
     */
    @Override
    public void setAnnouncementKind(int count) {
        // Overrides getAudioMode for ordinary indices until clearAnnouncementKind.
        counter = count;
        counterSet = true;
    }

    /**
     * @see NavigationSession#setIncident(TrafficIncident2)
     */
    @Override
    public void setIncident(TrafficIncident2 settings) {
        // Returned as is by getTrafficIncident.
        this.audioSettings = settings;
    }

    /**
     * @see NavigationSession#setPronunProvider(RouteOptions2)
     */
    @Override
    public void setPronunProvider(RouteOptions2 pronunProvider) {
        this.pronunProvider = pronunProvider;
    }

    /**
     * @see NavigationSession#getAudioMode(int)
     */
    @Override
    public int getAudioMode(int index) throws DataSourceException {
        // -3, -4 and -5 always give 5.
        if (index == -3
                || index == -4
                || index == -5) {
            return 5;
        } else {
            if (index == -6) {
                // -6 gives 2 while the announce stage is below 4 and 4 from then on: stage 3 gives
                // 2, stage 4 gives 4.
                return trip.getStatus().getAnnounceStage() < 4 ? 2
                        : 4;
            } else {
                // For other indices, a counter set through setAnnouncementKind overrides the position state
                // until clearAnnouncementKind clears it. Off route falls back to 5.
                if (counterSet) {
                    return counter;
                } else {
                    if (trip.isOffRoute() == false) {
                        return trip.getStatus()
                                .getAnnounceStage();
                    } else {
                        return 5;
                    }
                }
            }
        }
    }

    /**
     * @see NavigationSession#isPreparePlayed()
     */
    @Override
    public boolean isPreparePlayed() {
        // Read from the trip's announcer.
        return trip.getAnnouncer().isPrepareAnnounced();
    }

    /**
     * @see NavigationSession#isContinuePlayed()
     */
    @Override
    public boolean isContinuePlayed() {
        return trip.getAnnouncer().isContinueAnnounced();
    }

    /**
     * @see NavigationSession#isGpsPoor()
     */
    @Override
    public boolean isGpsPoor() {
        return trip.getStatus().isPoorSignal();
    }

    /**
     * @see NavigationSession#isPedestrian()
     */
    @Override
    public boolean isPedestrian() {
        // Read through the route request's listener.
        return trip.getRouteRequest().getListener().isPedestrian();
    }

    /**
     * @see NavigationSession#isStackSoundAvailable()
     */
    @Override
    public boolean isStackSoundAvailable() {
        // As the "stack-advise" condition: the current maneuver has a stack sound code.
        try {
            // An exception from the stack gate, a refused announce stage or missing stack advice
            // counts as unavailable. A current index of -3 gives the empty code and so false.
            String code = getSoundCode(getCurrentIndex());
            return code != null && code.length() > 0;
        } catch (DataSourceException e) {
            return false;
        }
    }

    /**
     * @see NavigationSession#isHeadingSuppressed(int)
     */
    @Override
    public boolean isHeadingSuppressed(int index) {
        // No bearing on the maneuver's first road segment (-999, as getFirstManeuverHeading reads
        // it) leaves no heading to speak.
        double[] z = new double[] { 0. };
        // index goes straight to getStep, with no on-route summary or bounds check.
        trip.getRoute().getStep(index).getRoad().getSegmentBearing(0, null, null, null, z);
        return z[0] == -999.;
    }

    private boolean buttonPressed;

    /**
     * @see NavigationSession#isButtonPressed()
     */
    @Override
    public boolean isButtonPressed() {
        return buttonPressed;
    }

    /**
     * @see NavigationSession#setButtonPressed(boolean)
     */
    @Override
    public void setButtonPressed(boolean b) {
        buttonPressed = b;
    }

    // Options the callers set on the session before a prompt or text lookup; nothing reads them yet.
    private boolean stackedFirst, realisticSignEnabled, reminderEnabled, spokenOnly, showAudio, includeText, verbose;
    private int promptOption, cueOption;

    @Override
    public void setStackedFirst(boolean b) { stackedFirst = b; }
    @Override
    public void setRealisticSignEnabled(boolean b) { realisticSignEnabled = b; }
    @Override
    public void setReminderEnabled(boolean b) { reminderEnabled = b; }
    @Override
    public void setSpokenOnly(boolean b) { spokenOnly = b; }
    @Override
    public void setShowAudio(boolean b) { showAudio = b; }
    @Override
    public void setIncludeText(boolean b) { includeText = b; }
    @Override
    public void setVerbose(boolean b) { verbose = b; }
    @Override
    public void setPromptOption(int option) { promptOption = option; }
    @Override
    public void setCueOption(int option) { cueOption = option; }

}
