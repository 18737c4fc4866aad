/*
 * Base for a location request that sends fixes and errors to a LocationObserver. A subclass
 * implements start() and may arm a timeout with startTimeout(). When the timer fires, the task
 * either replays lastFix or reports the mapped 9030 error, and cancel() tears the request down.
 * Each settings getter re-reads the config through getLocationSettings(), which uses the defaults
 * when the provider is missing or fails. Fields such as listener, lastFix and timedOut are read
 * and written by the caller's thread, by observer callbacks and by the Timer thread.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.NBLocationException;
import com.jalnetec.nb.location.AbstractLocationProvider;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseLocationRequest {

    /**
     * In-flight request; cancel() cancels it only while isInProgress() is true, then drops it.
     */
    protected FixRequest currentRequest = null;

    protected LocationObserver listener = null;

    /**
     * Most recent fix, set by hasRecentFix() or a subclass; TimeoutTask replays it instead of
     * reporting a timeout.
     */
    protected PositionFix lastFix = null;

    protected long lastUpdateTime = 0;

    protected boolean repeating = false;

    protected LocationObserver pendingListener = null;

    protected boolean fastModeEnabled = false;

    /**
     * Gates handleError(): an error is reported only when this and fastModeEnabled are both true.
     */
    protected boolean timedOut = false;

    /**
     * Delay passed to Timer.schedule in startTimeout(); left at 0, the task is scheduled to run
     * immediately.
     */
    protected long timeoutMillis = 0;

    protected Timer timer = null;

    protected boolean cancelled = false;

    /**
     * Last code given to handleError(), kept even when the error is not reported.
     */
    private int errorCode = 0;

    public BaseLocationRequest(LocationObserver locationObserver) {
        listener = locationObserver;

        // Fast mode starts on only when settings flag 42 is enabled; subclasses may set it later.
        boolean tmp = InternalManager.getInstance().getSettings().isEnabled(42);

        if (tmp) {
            fastModeEnabled = true;
        }
    }

    // Falls back to the default settings when no provider supplies any.
    protected LocationConfig2 getLocationSettings() {
        LocationConfig2 settings = null;
        try {
            // Any exception here, including a failed cast to LocationProvider3, is swallowed and
            // ends in the default config.
            LocationProvider3 locationProvider =
                    (LocationProvider3) AbstractLocationProvider.getInstance((LocationConfig2) null);
            if (null != locationProvider) {
                settings = locationProvider.getLocationConfig();
                if (null != settings) {
                    return settings;
                } 
            }
        } catch (Exception e) {
           
        }
        if (null == settings) {
            settings = LocationConfig2.getDefaultInstance();
        }
        return settings;
    }

    /**
     * Like the getters below, this fetches the config again on each call, so a provider change
     * shows up on the next read.
     */
    public int getMaxWifiAge() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getMaxWiFiAge();
    }

    public int getNetworkTimeout() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getNetworkLocationTimeout();
    }

    public int getWifiScanTimeout() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getWiFiNetworkScanTimeout();
    }

    public int getMaxFastSgpsAge() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getMaxFastSGPSAge();
    }

    public int getMaxNormalSgpsAge() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getMaxNormalSGPSAge();
    }

    public int getFastSgpsFixTimeout() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getFastSGPSFixTimeout();
    }

    public int getNormalSgpsFixTimeout() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getNormalSGPSFixTimeout();
    }

    public int getAccurateSgpsFixTimeout() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getAccurateSGPSFixTimeout();
    }

    public int getCellIdRequestTimer() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getCellIDRequestTimer();
    }

    public int getWifiScanTimer() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getwiFiScanTimer();
    }

    public int getWarmupFixTimeout2() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getWarmupFixTimeout();
    }

    public String getApiKey() {
        final LocationConfig2 settings = getLocationSettings();
        return settings.getAPIKey();
    }

    public PlatformServices getNetworkProvider() {
        PlatformServices provider = null;
        try {
            // Any failure to get the session gives null, so callers must handle a null provider.
            provider = InternalManager.getInstance().getSession();
        } catch (Exception e) {
        }
        return provider;
    }

    public FixRequest getNetworkLocation() {
        final LocationConfig2 settings = getLocationSettings();

        boolean bUseOwnNetworkLocationProvider = true;
        if (null != settings) {
            bUseOwnNetworkLocationProvider = settings.getUseOwnNetworkLocation();
        }
        FixRequest provider = null;

        // The session's clock provider is used only when the config turns off its own network
        // location. If that is null, or in every other case, SearchProviderHelper supplies the
        // provider.
        if (!bUseOwnNetworkLocationProvider) {
            final PlatformServices session = getNetworkProvider();
            if (null != session) {
                provider = session.getClockProvider();
            }
        }

        if (null == provider) {
            provider = SearchProviderHelper.getProvider();
        }

        return provider;
    }


    /**
     * Returns the listener stored by setPendingListener(), not the one that receives fixes.
     */
    public LocationObserver getListener() {
        return pendingListener;
    }

    protected void cancelTimer() {
        // Reading the field once and clearing it after cancel means a second call finds no timer
        // and does nothing.
        final Timer t = timer;
        if (null != t) {
            t.cancel();
            timer = null;
        }
    }

    public WifiScanner getPositionResult() {
        WifiScanner result = null;
        final PlatformServices session = getNetworkProvider();
        if (null != session) {
            result = session.createRequest(null);
        }
        return result;
    }

    public CellInfoSource getNetworkStatus() {
        CellInfoSource result = null;
        final PlatformServices session = getNetworkProvider();
        if (null != session) {
            result = session.getSensorProvider();
        }
        return result;
    }

    protected void notifyProviderStateChanged() {
        if (null != listener) {
            listener.providerStateChanged(-46);
        }
    }

    /**
     * lastFix is overwritten with the locator's last fix even when the result is false. Example:
     * maxage 30000, 12000 since the last fix, a non-null fix and a listener give true, and that
     * fix is delivered at once.
     */
    protected boolean hasRecentFix(long maxage) {

        boolean bResult = false;

        final WifiLocator positionProvider = WifiLocator.getInstance((LocationConfig2) null);

        if (null != positionProvider) {
            lastFix = positionProvider.getLastLocation();
            bResult = (maxage > positionProvider.getTimeSinceLastFix()) && (null != lastFix) && (listener != null);

            if (bResult) {
                deliverFix(lastFix);
            }
        }

        return bResult;
    }

    protected void startTimeout() {
        // Cancelling first keeps at most one TimeoutTask pending per request.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimeoutTask(), timeoutMillis);
    }

    public boolean cancel() {
        cancelTimer();

        cancelled = true;

        // Order matters: the locator is told to stop tracking the listener before the reference is
        // cleared. The method returns true whatever happens.
        if (null != currentRequest && currentRequest.isInProgress()) {
            currentRequest.cancel();
        }
        currentRequest = null;

        boolean result = true;

        final WifiLocator positionProvider = WifiLocator.getInstance((LocationConfig2) null);
        if (null != positionProvider) {
            positionProvider.stopTracking(listener);
        }

        listener = null;

        return result;
    }

    /**
     * Every branch returns the code as given.
     */
    protected int normalizeErrorCode(int code) {

        if (9030 == code) {
            return 9030;
        }

        if (4003 == code) {
            return 4003;
        }

        return code;
    }

    // Reports the error only once fast mode is on and the request has timed out.
    public void handleError(int errorCode) {
        this.errorCode = errorCode;
        // When the gate is closed, only the code is stored and the request keeps running.
        if (fastModeEnabled && timedOut) {
            cancelTimer();

            final LocationObserver observer = listener;
            if (observer != null) {
                // 9035 passes through unchanged; any other code is reported as the mapped 9030.
                int status = this.errorCode == 9035 ? 9035
                        : NBLocationException.mapErrorCode(9030);
                observer.onLocationError(status);
            }

            cancel();
        }
    }

    public void handleTimeout(int errorCode) {
        cancelTimer();

        if (listener != null) {
            // Reports the mapped 9030. cancel() then clears the listener, so a second timeout
            // reaches no one.
            listener.onLocationError(NBLocationException.mapErrorCode(9030));
        }

        cancel();
    }

    public void notifyFix(PositionFix fix) {
        // Unlike deliverFix(), a null fix is dropped here rather than passed on.
        if (fix != null && listener != null) {
            listener.onLocationChanged(fix);
        }
    }

    public void setPendingListener(LocationObserver listener) {
        pendingListener = listener;
    }

    public abstract boolean start();

    public void deliverFix(PositionFix fix) {
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }


    /**
     * Runs on the Timer's own thread and, as an inner class, reads and writes this request's
     * fields directly.
     */
    public class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            cancelTimer();

            // With no fix at all, the request is marked timed out and the listener gets the
            // timeout error (the mapped 9030), whether fast mode is on or not.
            final PositionFix fix = lastFix;
            final LocationObserver observer = listener;
            if (null == fix) {
                timedOut = true;
                handleTimeout(NBLocationException.mapErrorCode(9030));
            } else if (observer != null) {
                // use previous location if it is still available.
                observer.onLocationChanged(fix);
            }

            // A non-repeating request is cancelled after either outcome. A repeating one keeps its
            // listener, but its timer was cancelled above, so no further timeout fires until
            // startTimeout() runs again.
            if (false == repeating) {
                cancel();
            }
        }
    }
}
