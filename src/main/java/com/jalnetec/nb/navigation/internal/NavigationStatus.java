package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.RouteMatch;
import com.jalnetec.nb.data.RoutePosition;
import com.jalnetec.nb.data.TrafficEvent;

import evridor.sdk.ContentBlob;
import evridor.sdk.ItemFilter;
import evridor.sdk.LaneGuidance;
import evridor.sdk.LocationFix;
import evridor.sdk.Maneuver;
import evridor.sdk.OverheadSign;
import evridor.sdk.PlaceReference;
import evridor.sdk.RouteInfo;
import evridor.sdk.RouteInfo2;

/**
 * The trip's navigation status, kept by the position processor from each fix and its route match
 * and read by the announcers, handlers and the navigation controller: the state (BaseHandler
 * STATE_CODE_*), the current maneuver and the distances to it and to the destination, the fixes,
 * the match and recalculation bookkeeping and what the guidance shows (texts, stack, signs).
 */
public class NavigationStatus implements RouteInfo, NavigationState {
    private final NavContext context;
    private short state;
    private int errorCode;
    // current maneuver: index (-3 off route, -6 at the start), the route index (-1 = none: nothing sets one, and NavController
    // starts no new route while one is set), the route match's maneuver (-1 unmatched) and where matching resumes
    private int currentManeuverIndex = -1, routeIndex = -1, routeManeuver = -1, matchedManeuver, matchedSegment, stackManeuver = -1;
    private Maneuver currentManeuver;
    private String command, primaryText, secondaryText, imageText, stackText, stackInstruction;
    private String currentStreet, currentStreetNumber, nextStreet, nextStreetNumber;
    private double maneuverDistance, maneuverRemainingDistance, destinationDistance, stackDistance, nearDistance;
    private long destinationTime, maneuverTime, maneuverLength;
    private double maneuverLatitude, maneuverLongitude;
    // position
    private double latitude, longitude, matchedLatitude, matchedLongitude, heading, speed, effectiveSpeed;
    private double lastLat, lastLon, lastSpeed, lastHeading, bearingToRoute, minSpeed;
    private long gpsTime, lastHeadingTime;
    private LocationFix currentFix, lastFix;
    private final RouteMatch routeMatch = new RouteMatch(), candidateMatch = new RouteMatch();
    // matching and recalculation
    private boolean onRoute, fixReceived, fixFresh, poorSignal, initialRouteMatch, routeMatched, routeChanged;
    private boolean recalcNeeded, resetPending = true, stale, stopExtrapolation;
    private int matchCountdown, matchCounter, wrongWayCount, recalcCount, ferryState;
    private int overrideManeuver = -1;
    private SampleSmoother speedTracker;
    private double overrideDistance;
    // guidance shown
    private short announceStage;
    private int alertDistance, alertType;
    private boolean approachAlert, nearManeuver, maneuverUpdated, announcementsReset, stackAdvised;
    private boolean overheadSignReady, laneGuidanceActive, trafficAhead, overSpeed;
    private OverheadSign overheadSign;
    private LaneGuidance laneGuidance;
    private PlaceReference place;
    private Object signInfo, announceLimits;
    private ItemList highlightedSegments;
    private boolean inHighlightedRegion, mapFrameAvailable, cityModelUnavailable;
    private evridor.sdk.ResourceSource2 mapFrame;
    private GeoPoint[] cameraFootprint;
    private boolean tunnelActive, speedLimitShown;
    private ContentBlob speedLimitBlob;
    private int tunnelStartTime, tunnelLat, tunnelLon, tunnelTimestamp;
    private long startTime = System.currentTimeMillis();

    public NavigationStatus(NavContext context) {
        this.context = context;
    }

    public short getState() { return state; }
    public void setState(short state) { this.state = state; }
    public int getError() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    /** A new trip's status that the controller has not taken up yet (still state 0). */
    public boolean isTripReady() { return state == 0; }
    /** Seconds since the trip (or the one it continues, see copyFrom) started. */
    public long getElapsedTime() { return (System.currentTimeMillis() - startTime) / 1000; }

    public int getCurrentManeuverIndex() { return currentManeuverIndex; }
    public void setCurrentManeuver(int index) { currentManeuverIndex = index; }
    public Maneuver getCurrentManeuver() { return currentManeuver; }
    public void setCurrentManeuver(Maneuver maneuver) { currentManeuver = maneuver; }
    public int getRouteIndex() { return routeIndex; }
    public void setRouteManeuver(int index) { routeManeuver = index; }
    public int getMatchedManeuver() { return matchedManeuver; }
    public void setMatchedManeuver(int index) { matchedManeuver = index; }
    public int getMatchedSegment() { return matchedSegment; }
    public void setMatchedSegment(int index) { matchedSegment = index; }
    public int getStackManeuver() { return stackManeuver; }
    public void setStackManeuver(int index) { stackManeuver = index; }
    public boolean hasStackManeuver() { return stackManeuver != -1; }
    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }

    /** Distance to the current maneuver's turn point. */
    public double getManeuverDistance() { return maneuverDistance; }
    public void setManeuverDistance(double d) { maneuverDistance = d; }
    /** Distance of the route match within its maneuver. */
    public double getManeuverRemainingDistance() { return maneuverRemainingDistance; }
    public void setManeuverRemainingDistance(double d) { maneuverRemainingDistance = d; }
    public double getDestinationDistance() { return destinationDistance; }
    public void setDestinationDistance(double d) { destinationDistance = d; }
    public long getDestinationTime() { return destinationTime; }
    public void setDestinationTime(long t) { destinationTime = t; }
    /** Distance travelled along the route: from its start to the route match. */
    public double getProgress() {
        RouteInfo2 route = context.getRoute();
        return route == null || routeMatch.getManeuverIndex() < 0 ? 0
                : CommandKinds.distanceAlongRoute(routeMatch.getManeuverIndex(), routeMatch.getSegmentIndex(), routeMatch.getSegmentRemaining(), route);
    }
    /** Within this distance of the turn the maneuver counts as near (the road class's display distance). */
    public double getNearDistance() { return nearDistance; }
    public void setNearDistance(double d) { nearDistance = d; }
    public long getManeuverTime() { return maneuverTime; }
    public void setManeuverTime(long t) { maneuverTime = t; }
    public void setManeuverLength(long length) { maneuverLength = length; }
    public void setManeuverLatitude(double lat) { maneuverLatitude = lat; }
    public void setManeuverLongitude(double lon) { maneuverLongitude = lon; }
    public void setStackDistance(double d) { stackDistance = d; }
    public double getStackDistance() { return stackDistance; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double lat) { latitude = lat; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double lon) { longitude = lon; }
    public void setMatchedLatitude(double lat) { matchedLatitude = lat; }
    public double getMatchedLatitude() { return matchedLatitude; }
    public double getMatchedLongitude() { return matchedLongitude; }
    public void setMatchedLongitude(double lon) { matchedLongitude = lon; }
    public double getHeading() { return heading; }
    public void setHeading(double heading) { this.heading = heading; }
    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }
    public void setEffectiveSpeed(double speed) { effectiveSpeed = speed; }
    public void setMinSpeed(double speed) { minSpeed = speed; }
    public void setBearingToRoute(double bearing) { bearingToRoute = bearing; }
    public void setLastLat(double lat) { lastLat = lat; }
    public void setLastLon(double lon) { lastLon = lon; }
    public double getLastSpeed() { return lastSpeed; }
    public void setLastSpeed(double speed) { lastSpeed = speed; }
    public double getLastHeading() { return lastHeading; }
    public void setLastHeading(double heading) { lastHeading = heading; }
    public void setLastHeadingTime(long time) { lastHeadingTime = time; }
    public long getGpsTime() { return gpsTime; }
    public void setGpsTime(long time) { gpsTime = time; }

    /** The fix being processed, which is also the last fix: PositionProcessor refuses a fix equal to it (the same fix given twice). */
    public void setCurrentFix(LocationFix fix) { currentFix = fix; lastFix = fix; }
    public LocationFix getLastFix() { return lastFix; }
    public void setLastFix(LocationFix fix) { lastFix = fix; }
    public long getFixAge() { return currentFix == null ? Long.MAX_VALUE : currentFix.getFixAge(); }
    public String getSource() { return currentFix == null ? null : currentFix.getSource(); }
    public void markStale(boolean stale) { this.stale = stale; }

    /** Takes over the fix state of the previous trip's status (a recalculated route continues from it). */
    public void copyFrom(NavigationStatus other) {
        currentFix = other.currentFix; lastFix = other.lastFix; fixReceived = other.fixReceived; gpsTime = other.gpsTime;
        latitude = other.latitude; longitude = other.longitude; heading = other.heading; speed = other.speed;
        lastSpeed = other.lastSpeed; lastHeading = other.lastHeading; lastHeadingTime = other.lastHeadingTime;
        startTime = other.startTime;
        routeChanged = true;
    }
    public boolean isStopExtrapolation() { return stopExtrapolation; }
    public void setStopExtrapolation(boolean stop) { stopExtrapolation = stop; }

    /** The accepted match of the last fix to the route, and the one being tried for the next. */
    public RouteMatch getRouteMatch() { return routeMatch; }
    public RouteMatch getCandidateMatch() { return candidateMatch; }
    /** Where the accepted match lies: its maneuver and shape segment. */
    public RoutePosition getPosition() { return new RoutePosition(routeMatch.getManeuverIndex(), routeMatch.getSegmentIndex()); }
    public boolean isOnRoute() { return onRoute; }
    public void setOnRoute(boolean onRoute) { this.onRoute = onRoute; }
    public boolean isFixReceived() { return fixReceived; }
    public void setFixReceived(boolean received) { fixReceived = received; }
    public void setFixFresh(int fresh) { fixFresh = fresh != 0; }
    public void setPoorSignal(boolean poor) { poorSignal = poor; }
    public boolean isPoorSignal() { return poorSignal; }
    public boolean isInitialRouteMatch() { return initialRouteMatch; }
    public void setInitialRouteMatch(boolean match) { initialRouteMatch = match; }
    public void setRouteMatched(boolean matched) { routeMatched = matched; }
    /** Set when a recalculated route was taken; cleared once the next fix has been matched to it. */
    public boolean isRouteChanged() { return routeChanged; }
    public void setRouteChanged(boolean changed) { routeChanged = changed; }
    public boolean hasPendingRecalc() { return recalcNeeded; }
    public void setRecalcNeeded(boolean needed) { recalcNeeded = needed; }
    public void setResetPending(boolean pending) { resetPending = pending; }
    /** A new status needs its guidance groups loaded (PositionProcessor loads them on the first position). */
    public boolean needsGuidanceReset() { return resetPending; }
    public int getMatchCountdown() { return matchCountdown; }
    public void setMatchCountdown(int count) { matchCountdown = count; }
    public int getMatchCounter() { return matchCounter; }
    public void setMatchCounter(int count) { matchCounter = count; }
    /** A cap on the maneuver distance of one maneuver (none: -1); nothing sets one yet. */
    public int getOverrideManeuver() { return overrideManeuver; }
    public double getOverrideDistance() { return overrideDistance; }
    public int getWrongWayCount() { return wrongWayCount; }
    public void setWrongWayCount(int count) { wrongWayCount = count; }
    public int getRecalcCount() { return recalcCount; }
    public void setRecalcCount(int count) { recalcCount = count; }
    public void setFerryState(int state) { ferryState = state; }
    /** The ferry state PositionProcessor keeps (0 on a ferry: looser matching). */
    public int getTravelMode() { return ferryState; }
    /** Average speed on the current maneuver (reset to the road speed per maneuver), floored at the config's minimum. */
    public SampleSmoother getSpeedTracker() {
        if (speedTracker == null) { double min = context.getSettings().getMinSpeed(); speedTracker = new SampleSmoother(0.5D, 1, min, min, 0, 0); }
        return speedTracker;
    }

    public short getAnnounceStage() { return announceStage; }
    public void setAnnounceStage(short stage) { announceStage = stage; }
    public Object getAnnounceLimits() { return announceLimits; }
    public void setAnnounceLimits(Object limits) { announceLimits = limits; }
    public void setAlertDistance(int d) { alertDistance = d; }
    public int getPlayDistance() { return alertDistance; }
    public void setAlertType(int type) { alertType = type; }
    public void setApproachAlert(boolean alert) { approachAlert = alert; }
    public void setNearManeuver(boolean near) { nearManeuver = near; }
    public void setManeuverUpdated(boolean updated) { maneuverUpdated = updated; }
    public void setAnnouncementsReset(boolean reset) { announcementsReset = reset; }
    public void setCurrentStreet(String name) { currentStreet = name; }
    public void setCurrentStreetNumber(String number) { currentStreetNumber = number; }
    public void setNextStreet(String name) { nextStreet = name; }
    public void setNextStreetNumber(String number) { nextStreetNumber = number; }
    public void setPlace(PlaceReference place) { this.place = place; }
    public void setPrimaryText(String text) { primaryText = text; }
    public void setSecondaryText(String text) { secondaryText = text; }
    public void setImageText(String text) { imageText = text; }
    public void setStackText(String text) { stackText = text; }
    public void setStackInstruction(String text) { stackInstruction = text; }
    public void setStackAdvised(boolean advised) { stackAdvised = advised; }
    public OverheadSign getOverheadSign() { return overheadSign; }
    public void setOverheadSign(OverheadSign sign) { overheadSign = sign; }
    public void setOverheadSignReady(boolean ready) { overheadSignReady = ready; }
    public void setSignInfo(Object info) { signInfo = info; }
    public boolean isLaneGuidanceActive() { return laneGuidanceActive; }
    public void setLaneGuidanceActive(boolean active) { laneGuidanceActive = active; }
    public void setLaneGuidance(LaneGuidance guidance) { laneGuidance = guidance; }
    public boolean isTrafficAhead() { return trafficAhead; }
    public void setTrafficAhead(boolean ahead) { trafficAhead = ahead; }
    public void setOverSpeed(boolean over) { overSpeed = over; }
    public void setHighlightedSegments(ItemList segments) { highlightedSegments = segments; }
    public void setInHighlightedRegion(boolean in) { inHighlightedRegion = in; }
    public void setMapFrameAvailable(boolean available) { mapFrameAvailable = available; }
    public boolean isMapFrameAvailable() { return mapFrameAvailable; }
    public void setMapFrameData(evridor.sdk.ResourceSource2 frame) { mapFrame = frame; }
    public void setCityModelUnavailable(boolean unavailable) { cityModelUnavailable = unavailable; }
    public void setCameraFootprint(GeoPoint[] footprint) { cameraFootprint = footprint; }
    /** The speed-limit sign image SpeedLimitHandler shows (null: none) and whether it is shown. */
    public void setSpeedLimitBlob(ContentBlob blob) { speedLimitBlob = blob; }
    public void setSpeedLimitShown(boolean shown) { speedLimitShown = shown; }
    public void setTunnelActive(boolean active) { tunnelActive = active; }
    public void setTunnelStartTime(int time) { tunnelStartTime = time; }
    public void setTunnelLat(int lat) { tunnelLat = lat; }
    public void setTunnelLon(int lon) { tunnelLon = lon; }
    public void setTunnelTimestamp(int time) { tunnelTimestamp = time; }

    // RouteInfo: the same values under the public side's names (NavigationImpl's navigation update:
    // road name and number, next road name and number, maneuver name, time and distance, its point, images)
    public boolean isValid() { return fixReceived; }
    public boolean isCached() { return onRoute; }
    public String getStreet() { return currentStreet; }
    public String getCity() { return currentStreetNumber; }
    public String getRegion() { return nextStreet; }
    public String getCountry() { return nextStreetNumber; }
    public String getText() { return primaryText; }
    public String getPhone() { return imageText; }
    public String getUrl() { return stackText; }
    public PlaceReference getAudio() { return place; }
    public LocationFix getPrimaryFix() { return currentFix; }
    public LocationFix getCurrentPosition() { return lastFix; }
    public double getDistance() { return destinationDistance; }
    public long getTimestamp() { return destinationTime; }
    public long getEta() { return maneuverTime; }
    public double getSpeedLimit() { return maneuverDistance; }
    public double getAltitude() { return maneuverLatitude; }
    public double getAccuracy() { return maneuverLongitude; }
    public int getStep() { return currentManeuverIndex; }
    public boolean isArrived() { return onRoute; }
    public boolean isPrimary() { return laneGuidanceActive; }
    public LaneGuidance getSegment() { return laneGuidance; }
    public boolean isHighway() { return overheadSignReady; }
    public OverheadSign getGeometry() { return overheadSign; }
    public ContentBlob getWaypoint() { return speedLimitBlob; }
    public boolean isDestination() { return speedLimitShown; }
    /** The special regions (RouteSegmentHighlighter's) the route position lies in. */
    public ItemFilter getManeuver() { return highlightedSegments; }
    public boolean isSpecialRegionEnabled() { return inHighlightedRegion; }
    /** The current road: the maneuver being driven (exit, start point, its delay). */
    public Maneuver getRoadInfo() { return currentManeuver; }
    /** Traffic delay from the current maneuver to the destination, in seconds (PositionProcessor sets it with the remaining time). */
    public long getDuration() { return maneuverLength; }
    public int getTrafficStatus() { return trafficAhead ? 1 : 0; }
    /** Distance from here to the start of the upcoming traffic event (0 when none). */
    public double getTrafficDistance() {
        TrafficEvent event = context.getTrafficInfo().getUpcomingEvent();
        return event == null ? 0 : event.getStartFromTrip() - getProgress();
    }

    // NavigationState: the QA log's navigation-state record (no state names are kept: it writes an empty one)
    public String getStateName() { return null; }
    public RouteId getRouteInformation() {
        RouteInfo2 route = context.getRoute();
        return route == null || route.getRouteID() == null ? null : () -> evridor.sdk.CryptoUtil.toHex(route.getRouteID());
    }
    public int getNavigationMode() { return context.getSettings().getNavMode(); }
    public String getCurrentManeuverCode() { return command; }
    public String getNextManeuverCode() {
        RouteInfo2 route = context.getRoute();
        int next = currentManeuverIndex + 1;
        return route == null || next < 1 || next >= route.getSegmentCount() ? null : route.getStep(next).getCommand();
    }
    public double getTripDistance() { return getProgress(); }
    public double getTripTime() {
        RouteInfo2 route = context.getRoute();
        return route == null ? 0 : route.getStepTime(0) - destinationTime;
    }
    public com.jalnetec.nb.data.NavPosition getLastPosition() { return context.getDataCache().getLastPosition(); }
    public double getRemainingRouteDistance() { return destinationDistance; }
    public long getRemainingTime() { return destinationTime; }
    public double getDistanceToTurn() { return maneuverDistance; }
    public double getTimeToTurn() { return maneuverTime; }
    public int getStatusCode() { return state; }
    public ContentBlob getCurrentContent() { return speedLimitBlob; }
}
