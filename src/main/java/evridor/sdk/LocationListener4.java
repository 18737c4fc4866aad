package evridor.sdk;

/**
 * Listens for location updates.
 */
public interface LocationListener4 {

    /**
     * Updates the client with the latest location.
     *
     * @param   location    the current location
     */
    void onLocationUpdate(PositionFix location);

    /**
     * Updates the client with an error.
     *
     * @param   errorCode   error code
     */
    void onLocationError(int errorCode);
    
    /**
     * Reports a provider state change; this interface does not define the newState values.
     */
    void providerStateChanged(int newState);
    
    void onStatusUpdate(int state);
}
