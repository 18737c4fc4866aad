package evridor.sdk;

/**
 * The announcement windows of the current maneuver (distances to it, in metres) and which guidance
 * parts may play, as PositionProcessor publishes them on the trip status.
 */
public interface AnnounceLimits {
    double getAnnounceFar();
    double getAnnounceNear();
    double getPrepareFar();
    double getPrepareNear();
    double getContinueNear();
    double getBaseDistance();
    double getOffsetDistance();
    boolean isEnablePrepare();
    boolean isEnableTurn();
    boolean isEnableLane();
    boolean isEnableTurnGuidance();
    boolean isEnableDestination();
    boolean isEnableStackDest();
    boolean isEnableStackSound();
    int getPendingIndex();
    boolean isLateAnnounce();
}
