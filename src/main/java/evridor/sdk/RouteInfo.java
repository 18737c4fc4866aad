package evridor.sdk;

/**
 * Read-only view of a trip's navigation status (ServiceRegistry.getMapService). Every member is a
 * getter or a flag query, so nothing can change the trip through this type. Callers should check
 * isValid before trusting the rest.
 */
public interface RouteInfo {
    boolean isValid();

    short getAnnounceStage();

    Maneuver getCurrentManeuver();

    com.jalnetec.nb.data.RouteMatch getRouteMatch();

    String getStreet();

    String getCity();

    String getRegion();

    String getCountry();

    LocationFix getPrimaryFix();

    LocationFix getCurrentPosition();

    double getAltitude();

    double getAccuracy();

    double getLastSpeed();

    com.jalnetec.nb.data.RouteMatch getCandidateMatch();

    String getCommand();

    String getPhone();

    String getUrl();

    long getDuration();

    double getDistance();

    double getLastHeading();

    long getTimestamp();

    String getSource();

    double getSpeedLimit();

    long getEta();

    int getTrafficStatus();

    OverheadSign getGeometry();

    LaneGuidance getSegment();

    double getTrafficDistance();

    int getStep();

    boolean isArrived();

    String getText();

    boolean isRouteChanged();

    Maneuver getRoadInfo();

    LocationFix getLastFix();

    boolean isHighway();

    boolean isStopExtrapolation();

    boolean isFixReceived();

    boolean isInitialRouteMatch();

    boolean isDestination();

    ItemFilter getManeuver();

    boolean isSpecialRegionEnabled();

    boolean isPrimary();

    boolean hasPendingRecalc();

    int getRecalcCount();

    short getState();

    boolean isTrafficAhead();

    PlaceReference getAudio();

    double getHeading();

    double getLatitude();

    double getLongitude();

    double getSpeed();

    ContentBlob getWaypoint();

    boolean isCached();
}
