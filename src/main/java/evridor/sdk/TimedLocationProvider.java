/*
 * Runs a one-shot location request that pairs a single-fix request through WifiLocator with a
 * network fallback request obtained from the base class. start returns at once when hasRecentFix
 * accepts the age limit. Otherwise it attaches the fallback and fails without it, calls
 * startTimeout, asks WifiLocator for one fix and asks currentRequest for a fix. Both listeners
 * write the shared lastFix and lastUpdateTime. A fix reaching the primary listener is reported and
 * then ends the request through cancel. A fallback fix is reported, followed by cancel, only when
 * WifiLocator exists but is disabled.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.NBLocationException;

import java.util.Timer;

public class TimedLocationProvider extends BaseLocationRequest {
    /**
     * Cancelled and cleared by stopTimer each time cancel runs.
     */
    private Timer timer2 = null;

    /**
     * Registered through requestSingleFix in start and removed with stopTracking in cancel.
     */
    private LocationObserver primaryListener = new LocationObserver() {
        @Override
        public void onLocationChanged(PositionFix posFix) {
            if (posFix == null) {
                return;
            }
            else if (posFix.getLocationType() == 2) {
                TimedLocationProvider.this.fallbackListener.onLocationUpdate(posFix);
                return;
            }

            TimedLocationProvider.this.timedOut = false;
            TimedLocationProvider.this.lastUpdateTime = System.currentTimeMillis();
            TimedLocationProvider.this.lastFix = posFix;
            // notifyFix runs before cancel, so the fix is reported before tracking and the timer
            // stop.
            TimedLocationProvider.this.notifyFix(TimedLocationProvider.this.lastFix);
            TimedLocationProvider.this.cancel();
        }

        @Override
        public void providerStateChanged(int newState) {
        }

        @Override
        public void onStatusUpdate(int update) {
            TimedLocationProvider.this.timedOut = true;
            // Every status update counts as a timeout, and its code goes to handleTimeout.
            TimedLocationProvider.this.handleTimeout(update);
        }

        @Override
        public void onLocationError(int locationError) {
            TimedLocationProvider.this.timedOut = true;
            TimedLocationProvider.this.handleError(locationError);
        }
    };

    public TimedLocationProvider(LocationObserver observer){
        super(observer);
        timeoutMillis = getAccurateSgpsFixTimeout();
    }

    private LocationListener3 fallbackListener = new LocationListener3() {
        @Override
        public void onLocationUpdate(PositionFix posFix) {
            if (posFix == null) {
                return;
            }

            TimedLocationProvider.this.lastUpdateTime = System.currentTimeMillis();
            TimedLocationProvider.this.lastFix = posFix;

            WifiLocator manager = WifiLocator.getInstance((LocationConfig2) null);

            // without an enabled primary provider the network fix is final
            if ((manager != null) && (!manager.isEnabled())) {
                TimedLocationProvider.this.notifyFix(TimedLocationProvider.this.lastFix);
                TimedLocationProvider.this.cancel();
            }
        }

        @Override
        public void providerStateChanged(int newState) {
        }

        @Override
        public void onLocationError(int locationError) {
            // Fallback errors set fastModeEnabled and pass the code through mapErrorCode, while
            // primary errors pass theirs unmapped.
            TimedLocationProvider.this.fastModeEnabled = true;
            TimedLocationProvider.this.handleError(NBLocationException.mapErrorCode(locationError));
        }
    };

    private boolean attachFallback() {
        try {
            WifiLocator manager = WifiLocator.getInstance((LocationConfig2) null);
            // currentRequest is assigned even when false is returned; start later asks it for a
            // fix.
            currentRequest = super.getNetworkLocation();
            if ((currentRequest != null) && (manager != null)) {
                currentRequest.start(fallbackListener, getApiKey());
                return true;
            }

            return false;
        }
        catch (Exception e) {
            // any failure leaves the fallback detached
        }
        return false;
    }

    private void stopTimer() {
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
    }

    @Override
    public boolean cancel() {
        WifiLocator manager = WifiLocator.getInstance((LocationConfig2) null);

        if (manager != null) {
            manager.stopTracking(primaryListener);
        }
        stopTimer();

        return super.cancel();
    }

    @Override
    public boolean start() {
        if (hasRecentFix(getMaxNormalSgpsAge())) {
            return true;
        }

        boolean hasConnector = attachFallback();

        if (!hasConnector) {
            return hasConnector;
        }

        startTimeout();

        WifiLocator manager = WifiLocator.getInstance((LocationConfig2) null);
        boolean needsSgpsFix = false;

        if ((manager != null) && (manager.isEnabled())) {
            needsSgpsFix = manager.requestSingleFix(primaryListener, getAccurateSgpsFixTimeout());
        } else {
            timedOut = true;
        }

        boolean result = false;
        WifiScanner scanner = super.getPositionResult();

        if (scanner != null) {
            if (scanner.getWifiState() == 2) {
                scanner.startScan();
            }
            result = currentRequest.requestLocationFix();
        }

        // Fails only when neither the single-fix request nor the fallback fix request started; the
        // observer, if set, gets the fixed code 9030 mapped through mapErrorCode.
        if ((!needsSgpsFix) && (!result)) {
            if (listener != null) {
                listener.onLocationError(NBLocationException.mapErrorCode(9030));
            }
            return false;
        }

        return true;
    }
}
