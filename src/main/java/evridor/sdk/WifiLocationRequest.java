/*
 * Asks the WiFi locator for one fix and ends the request on the first usable one. start() turns on
 * fast mode and arms the warmup timeout. It then registers the inner wifiListener, which forwards
 * a fix and cancels, or marks the request timed out and passes errors to handleError(). Because
 * fast mode is on, those errors reach the caller's listener. cancel() stops tracking for both the
 * inner listener and the caller's listener.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.NBLocationException;

public class WifiLocationRequest extends BaseLocationRequest {

    private LocationObserver wifiListener = new NoOpLocationListener() {
        @Override
        public void onLocationChanged(PositionFix location) {
            if (null == location) {
                return;
            }


            // Fixes of location type 2 are ignored, so the request keeps waiting for another fix
            // or the timeout.
            if (2 == location.getLocationType()) {
                return;
            }

            // Clearing timedOut means an error arriving after this fix is not reported.
            lastFix = location;
            timedOut = false;

            notifyFix(lastFix);

            // One accepted fix ends the request.
            WifiLocationRequest.this.cancel();
        }

        @Override
        public void onLocationError(int errorCode) {
            // Set before handleError() so its gate opens while fastModeEnabled is true.
            timedOut = true;
            handleError(errorCode);
        }

        @Override
        public void providerStateChanged(int newState) {}
    };

    public WifiLocationRequest(LocationObserver listener) {
        super(listener);
        // The same warmup timeout is used for the timer and as the delay given to
        // requestSingleFix().
        timeoutMillis = getWarmupFixTimeout2();
    }

    /**
     * Available means getInstance returned non-null without throwing.
     */
    private boolean isWifiAvailable() {
        try {
            WifiLocator lbsProxy = WifiLocator.getInstance((LocationConfig2) null);
            return (null != lbsProxy);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean cancel() {
        WifiLocator lbsProxy = WifiLocator.getInstance((LocationConfig2) null);
        if (null != lbsProxy) {
            // Stops the inner listener first; super.cancel() then stops the caller's listener and
            // clears it.
            lbsProxy.stopTracking(wifiListener);
        }
        return super.cancel();
    }

    @Override
    public boolean start() {
        final boolean enabled = isWifiAvailable();
        if (!enabled) {
            // Returns false without arming a timer or telling the listener.
            return enabled;
    }


        fastModeEnabled = true;

        startTimeout();

        boolean failure = true;
        WifiLocator lbsProxy = WifiLocator.getInstance((LocationConfig2) null);
        if (lbsProxy != null) {
            int delayMs = getWarmupFixTimeout2();
            failure = !(lbsProxy.requestSingleFix(wifiListener, delayMs));
        }

        final boolean result = !failure;
        // A missing locator or a refused request reports the mapped 9030 right away and returns
        // false.
        if (!result) {
            if(listener != null)
            {
                listener.onLocationError(NBLocationException.mapErrorCode(9030));
            }
            
        }

        return result;
    }

}
