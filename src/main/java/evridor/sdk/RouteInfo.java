package evridor.sdk;

/**
 * Read-only view of a route entry. Every member is a getter or a flag query, so nothing can change
 * a route through this type. Which values are filled in is up to each implementation. Callers
 * should check isValid before trusting the rest.
 */
public interface RouteInfo {
    boolean isValid();

    short getQuality();

    com.jalnetec.nb.data.RouteData getRoute();

    com.jalnetec.nb.data.EventLocation getStart();

    String getStreet();

    String getCity();

    String getRegion();

    String getCountry();

    LocationFix getPrimaryFix();

    LocationFix getSecondaryFix();

    double getAltitude();

    double getAccuracy();

    double getVerticalAccuracy();

    com.jalnetec.nb.data.EventLocation getEnd();

    String getPostalCode();

    String getPhone();

    String getUrl();

    long getDuration();

    double getDistance();

    double getBearing();

    double getTilt();

    long getTimestamp();

    String getLabel();

    double getSpeedLimit();

    long getEta();

    int getIndex();

    OverheadSign getGeometry();

    LaneGuidance getSegment();

    double getWeight();

    int getStep();

    boolean isArrived();

    String getText();

    boolean isCompleted();

    RoadInfo getRoadInfo();

    ResourceSource2 getSignInfo();

    boolean isHighway();

    boolean isTollRoad();

    boolean isFerry();

    boolean isUnpaved();

    boolean isDestination();

    ItemFilter getManeuver();

    boolean isAvoided();

    boolean isPrimary();

    boolean isReversed();

    int getLaneIndex();

    short getCode();

    boolean isAudible();

    PlaceReference getAudio();

    double getHeading();

    double getLatitude();

    double getLongitude();

    double getSpeed();

    ContentBlob getWaypoint();

    boolean isCached();
}
