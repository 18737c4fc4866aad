/*
 * Requests one position fix from the WifiLocator singleton and reports it through the inherited
 * listener handling. start clears the repeating flag, checks that the locator can be obtained, and
 * registers an inner observer with the timeout taken from the base class. The observer forwards
 * the first non-null fix, turns errors and status updates into error or timeout handling, and
 * relays provider state changes to the outer listener.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.LocationConfig2;

public class LocationRequestTask extends BaseLocationRequest {

    private LocationObserver locationListener;
    /**
     * Blocks repeat delivery: once set, later fixes are ignored, and nothing in this class resets
     * it.
     */
    private boolean locationReceived = false;

    public LocationRequestTask(LocationObserver listener) {
        super(listener);
        locationListener = new LocationObserver() {

            @Override
            public void onLocationChanged(PositionFix locationFix) {
                if (locationFix == null) {
                    return;
                }
                timedOut = false;
                
                // Only notify the location listener one time
                // by ignoring any consecutive updates.
                if (!locationReceived) {
                    locationReceived = true;
                    notifyFix(locationFix);
                }
                
                // cancel runs for every non-null fix, not only for the first one.
                cancel();
            }

            @Override
            public void onLocationError(int errorCode) {
                timedOut = true;
                handleError(errorCode);
            }

            @Override
            public void providerStateChanged(int state) {
                if (LocationRequestTask.this.listener != null) {
                    LocationRequestTask.this.listener.providerStateChanged(state);
                }
            }

            @Override
            public void onStatusUpdate(int errorCode) {
            	timedOut = true;
                handleTimeout(errorCode);
            }
        };

        this.timeoutMillis = super.getAccurateSgpsFixTimeout();
    }

    private boolean ensureServiceReady() {
        try {
            // Returns false only when getting the locator throws. A null instance still counts as
            // ready, and start then reports error 9031 to the listener.
            if (WifiLocator.getInstance((LocationConfig2) null) != null) {
                WifiLocator.getInstance((LocationConfig2) null);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean start() {
        repeating = false;
        boolean ready = false;
        ready = ensureServiceReady();
        if (!ready) {
            return ready;
        }

        WifiLocator locationRequest = WifiLocator.getInstance((LocationConfig2) null);
        boolean requested = false;
        if (locationRequest != null) {
            requested = locationRequest.requestSingleFix(locationListener,
                    timeoutMillis);
        }

        if (!requested) {
            if (listener != null) {
                listener.onLocationError(9031);
            }
            ready = false;
        } else {
            ready = true;
        }

        return ready;
    }
}
