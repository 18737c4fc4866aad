package evridor.sdk;

import com.jalnetec.nb.location.LocationObserver;

/**
 * Provides the functionality to listen for device location changes. Registers with the
 * {@link evridor.sdk.EmulatedGpsManager} and forwards position fixes, errors, status updates and provider
 * state changes to the listener.
 */

public class LocationTracker2 extends BaseLocationRequest {

    private LocationObserver locationListener =
            new LocationObserver() {
                @Override
                public void onLocationChanged(PositionFix location) {
                    // Null fixes are ignored and leave the previous fix and error state untouched.
                    if (location == null) {
                        return;
                    }
                    // The fix time and error state are updated before listeners are notified.
                    hasFix = true;
                    errored = false;
                    lastFixTime = System.currentTimeMillis();
                    lastFix = location;
                    notifyFix(lastFix);
                }

                @Override
                public void onLocationError(int errorCode) {
                    errored = true;
                    handleError(errorCode);
                }

                @Override
                public void providerStateChanged(int newState) {
                    // State changes are forwarded only when a listener is set.
                    if (listener != null) {
                        listener.providerStateChanged(newState);
                    }
                }

                @Override
                public void onStatusUpdate(int statusCode) {
                    // Status updates count as errors: they set the error flag and go through
                    // timeout handling.
                    errored = true;
                    handleTimeout(statusCode);
                }
            };

    private boolean hasFix = false;
    private boolean errored = false;
    private long lastFixTime = 0;
    /** The accurate fix timeout in force when this tracker was made. */
    private int provider;

    /**
     * Class constructor
     *
     * @param locationListener The listener over which the changes in location are notified
     */
    public LocationTracker2(LocationObserver locationListener) {
        super(locationListener);
        this.provider = super.getAccurateSgpsFixTimeout();
    }

    /**
     * Verify if there is any provider
     *
     * @return true if found a provider
     */
    private boolean hasProvider() {
        // Any exception from getInstance is reported as having no provider, not propagated.
        try {
            boolean result = EmulatedGpsManager.getInstance(getLocationSettings()) != null;

            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops the provider from providing further location fixes
     *
     * @return True if it stops location tracking. False otherwise
     */
    @Override
    public boolean cancel() {
        EmulatedGpsManager gpsManager = EmulatedGpsManager.getInstance(getLocationSettings());
        if (gpsManager != null) {
            // The observer is removed before the base cancel runs.
            gpsManager.removeListener(locationListener);
        }
        return super.cancel();
    }

    /**
     * Starts the location provider and gets the location fix
     *
     * @return true if the listener was registered, false otherwise
     */
    @Override
    public boolean start() {
        // This is set before the provider checks, so it stays true even when start returns false.
        repeating = true;
        // check if there is a recent fix we can return with
        hasRecentFix(getMaxNormalSgpsAge());
        boolean result = hasProvider();

        // When no provider exists, start returns false without telling the listener.
        if (!result) {
            return result;
        }

        boolean addLsrFailed = false;
        // getInstance is called again, and a null result here counts as failed registration.
        EmulatedGpsManager gpsManager = EmulatedGpsManager.getInstance(getLocationSettings());
        if (gpsManager != null) {
            addLsrFailed = !gpsManager.addListener(locationListener);
        } else {
            addLsrFailed = true;
        }

        if (addLsrFailed) {
            // A failed registration is reported to the listener as error 9030.
            listener.onLocationError(9030);
            return false;
        }

        return true;
    }
}
