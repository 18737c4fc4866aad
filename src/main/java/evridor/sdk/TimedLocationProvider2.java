package evridor.sdk;

import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.NBLocationException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class for retrieving network and gps fixes. If the gps timeout interval is reached,
 * then the last fix is returned if one is available. Otherwise, a timeout error is reported.
 *
 */
public class TimedLocationProvider2 extends BaseLocationRequest {
    /**
     * Timer for the single-shot GPS timeout. It is created in startTimeout2 and is null whenever
     * no such timeout is pending.
     */
    private Timer timer3 = null;


    /**
     * Class used for timeouts
     */
    public class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Clears the timer first so a later cancel() finds nothing left to stop.
            cancelTimeout();
            timedOut = true;

            // If a fix has been returned, then return it. Otherwise, return a timeout error.
            if (lastFix != null) {
                deliverFix(lastFix);
            } else {
                // Error 9031 is reported when no fix arrived before the timeout.
                handleError(9031);
            }
        }
    }

    /**
     * This listener is registered with the GPS system and used to report the single shot
     * gps timeout or fix results.
     */
    private LocationObserver gpsListener = new LocationObserver() {
        @Override
        public void onLocationChanged(PositionFix lastFix) {
            if (lastFix == null)
                return;

            // Fixes of location type 2 are handled by the network listener
            if (lastFix.getLocationType() == 2) {
                // Type 2 fixes go through networkListener, so they are stored and delivered
                // exactly like network fixes.
                networkListener.onLocationUpdate(lastFix);
            } else {
                timedOut = false;
                lastUpdateTime = System.currentTimeMillis();
                TimedLocationProvider2.this.lastFix = lastFix;
                notifyFix(TimedLocationProvider2.this.lastFix);
                // Stops GPS tracking and the timeout, so TimeoutTask cannot deliver lastFix a
                // second time.
                cancel();
            }
        }

        @Override
        public void onStatusUpdate(int status) {
            timedOut = true;
            handleTimeout(status);
        }

        @Override
        public void onLocationError(int error) {

            // Check for a coarse fix
            if (currentRequest != null && currentRequest.getFix() != null) {
                PositionFix pf = currentRequest.getFix();
                if (pf != null) {
                    onLocationChanged(pf);
                    return;
                }
            }

            // Fall back to the fix held by the session
            PlatformServices config = NavContext.getInstance().getSession();
            if (config != null) {
                TimeRules rules = config.getDisplayInfo();
                if (rules != null) {
                    PositionFix pf = rules.getEndRule();
                    if (pf != null) {
                        onLocationChanged(pf);
                        return;
                    }
                }
            }

            // No more chances, drop into error mode
            timedOut = true;
            handleError(error);
        }

        @Override
        public void providerStateChanged(int state) {
        }
    };

    /**
     * This listener is tied to retrieving a network location. A returned fix is
     * delivered to the user and the request is cancelled.
     */
    private LocationListener3 networkListener = new LocationListener3() {
        @Override
        public void onLocationUpdate(PositionFix lastFix) {
            if (lastFix == null)
                return;

            lastUpdateTime = System.currentTimeMillis();
            TimedLocationProvider2.this.lastFix = lastFix;
            notifyFix(TimedLocationProvider2.this.lastFix);
            cancel();
        }

        @Override
        public void onLocationError(int error) {
            fastModeEnabled = true;
            handleError(NBLocationException.mapErrorCode(error));
        }

        @Override
        public void providerStateChanged(int state) {
        }
    };

    /**
     * Constructor
     *
     * @param listener
     */
    public TimedLocationProvider2(LocationObserver listener) {
        super(listener);
        // The base timeout uses the network timeout. The GPS single shot has its own limit from
        // getFastSgpsFixTimeout.
        timeoutMillis = getNetworkTimeout();
    }

    /**
     * Tries to initialize the location provider. If the current request is not available, then
     * a false is returned, otherwise a fix is requested from the current request.
     *
     * @return true if initialization is successful, false otherwise
     */
    private boolean tryStartProvider() {
        boolean r = false;

        try {
            // The manager is only checked for existence here. The fix itself is requested from the
            // network location request.
            WifiLocator lpm = WifiLocator.getInstance((LocationConfig2) null);

            currentRequest = super.getNetworkLocation();
            if (currentRequest != null && lpm != null) {
                currentRequest.start(networkListener, getApiKey());
                r = true;
            }
        } catch (Exception e2) {
            r = false;
        }

        return r;
    }


    /**
     * Starts the sgps timeout using the sgps timeout value.
     */
    private void startTimeout2() {
        timer3 = new Timer();
        timer3.schedule(new TimeoutTask(), getFastSgpsFixTimeout());
    }

    /**
     * Cancels the sgps timeout
     */
    private synchronized void cancelTimeout() {
        if (timer3 != null) {
            timer3.cancel();
            timer3 = null;
        }
    }

    @Override
    public boolean cancel() {
        cancelTimeout();
        WifiLocator lpm = WifiLocator.getInstance((LocationConfig2) null);
        if (lpm != null)
            lpm.stopTracking(gpsListener);

        return super.cancel();
    }

    /**
     * Starts the location provider.
     */
    @Override
    public boolean start() {

        // Nothing more to do if a recent enough fix exists
        if (hasRecentFix(getMaxFastSgpsAge())) {
            return true;
        }

        if (!tryStartProvider())
            return false;

        // Up to two timeouts run: the base-class one from timeoutMillis and, when GPS is warm, the
        // sgps TimeoutTask.
        startTimeout();

        boolean gpsStarted = false;
        WifiLocator lpm = WifiLocator.getInstance((LocationConfig2) null);
        if (lpm != null && lpm.isEnabled()) {
            // A single GPS fix is requested only when GPS is warm. Cold GPS marks timedOut and
            // notifies a state change, leaving the network fix to answer.
            if (lpm.isGpsWarm()) {
                gpsStarted = lpm.requestSingleFix(gpsListener, getFastSgpsFixTimeout());
                startTimeout2();
            } else {
                timedOut = true;
                notifyProviderStateChanged();
            }
        } else timedOut = true;

        // The network fix is requested regardless of GPS. Start fails only when both GPS and
        // network fail to start, reporting mapped error 9030.
        boolean netStart = currentRequest.requestLocationFix();

        if (!gpsStarted && !netStart) {
            if (listener != null)
                listener.onLocationError(NBLocationException.mapErrorCode(9030));
            return false;
        }

        return true;
    }
}
