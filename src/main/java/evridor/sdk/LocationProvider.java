package evridor.sdk;

/**
 * Implementers must also provide everything declared in TrackingStates.
 */
public interface LocationProvider extends TrackingStates {

    /**
     * Adds a LocationListener2.
     */
    boolean addListener(LocationListener2 listener);

    /**
     * Destroys the LocationProvider.
     */
    void destroy();

    /**
     * Gets the current GPS status.
     */
    int getGpsStatus();

    /**
     * Gets the current number of satellites.
     */
    int getNumberOfSatellites();

    /**
     * Gets the one-fix of the provider.
     */
    void getOneFix(long initialDelay);

    /**
     * Gets the current PositionFix.
     */
    PositionFix getLocation();

    /**
     * Gets the time since last GPS fix.
     */
    long getTimeSinceLastFix();

    /**
     * Checks if the LocationProvider is enabled.
     */
    boolean isEnabled();

    /**
     * Checks if the GPS is warmed up.
     */
    boolean isGpsWarm();

    /**
     * Requests a location fix.
     */
    boolean requestLocationFix();

    /**
     * Stops the location fix.
     */
    boolean stopLocationFix();

    /**
     * Checks if the provider has location.
     */
    boolean hasLocation();
}
