/*
 * Runs continuous location tracking from two sources, a network location request and a Wi-Fi
 * provider, and passes each chosen fix to notifyFix. start attaches the network request to
 * cacheListener, asks it for a fix and subscribes providerListener to the Wi-Fi provider. Both
 * listeners update the inherited lastFix, lastUpdateTime and timedOut fields. While the tracker is
 * not cancelled, two self-rearming timers run: a watchdog that requests a new fix when updates
 * stall and a task that starts Wi-Fi scans. The timer tasks lock on the class object and then take
 * the instance lock through the schedule and cancel helpers.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.NBLocationException;

import java.util.Timer;
import java.util.TimerTask;

public class LocationTracker extends BaseLocationRequest {
    private Timer scanTimer = null;
    protected Timer watchdogTimer = null;
    /**
     * True after a fix from the Wi-Fi provider, false after a network fix taken as is while Wi-Fi
     * is unavailable.
     */
    private boolean usingStoredFix = false;
    /**
     * Last mapped network error; cacheListener reports it again on status updates and it stays 0
     * until an error arrives while timedOut is set.
     */
    private int errorCode = 0;

    private LocationObserver providerListener = new LocationObserver() {
        @Override
        public void onLocationChanged(PositionFix fix) {
            if (fix == null) {
                return;
            }

            // Type 2 fixes go through cacheListener, which applies the network-fix rules and
            // resets both timers, instead of becoming lastFix directly.
            if (fix.getLocationType() == 2) {
                cacheListener.onLocationUpdate(fix);
                return;
            }

            usingStoredFix = true;

            timedOut = false;
            lastUpdateTime = System.currentTimeMillis();
            lastFix = fix;
            notifyFix(lastFix);
        }

        @Override
        public void onLocationError(int errorCode) {
            timedOut = true;
            handleError(errorCode);
        }

        @Override
        public void providerStateChanged(int newState) {
            if (listener != null) {
                listener.providerStateChanged(newState);
            }
        }

        @Override
        public void onStatusUpdate(int status) {
            // A status update counts as a timeout, so a network error that follows is passed on to
            // the listener by cacheListener.onLocationError.
            timedOut = true;
            handleTimeout(status);
        }
    };

    /**
     * Receives results of the network request started in tryAttachProvider and requestFix.
     */
    private LocationListener3 cacheListener = new LocationListener3() {
        // Falls back to the fix held by the current session.
        private PositionFix lastKnownFix() {
            PlatformServices platformServices = InternalManager.getInstance().getSession();

            if (platformServices != null) {
                TimeRules timeRules = platformServices.getDisplayInfo();
                if (timeRules != null) {
                    return timeRules.getStartRule();
                }
            }

            return null;
        }

        @Override
        public void onLocationUpdate(PositionFix ourFix) {
            boolean networkUpdated;

            if (ourFix == null) {
                return;
            }

            // Both timers are stopped here and re-armed at the end, so their intervals count from
            // this update.
            cancelWifiScan();
            cancelWatchdog();

            long delta = System.currentTimeMillis() - lastUpdateTime;
            WifiLocator wifiProvider = WifiLocator.getInstance((LocationConfig2) null);

            // Without an enabled Wi-Fi provider, every network fix becomes lastFix as is.
            if (wifiProvider == null || !wifiProvider.isEnabled()) {
                lastUpdateTime = System.currentTimeMillis();
                usingStoredFix = false;
                lastFix = ourFix;
                notifyFix(lastFix);
            } else {
                // With Wi-Fi on, a network update is forwarded only when there is no fix yet or
                // the last update is older than getCellIdRequestTimer(); e.g. with a 30000 ms
                // timer and the last update 12000 ms ago, nothing is forwarded. Sources are tried
                // in order: the request's own fix, the session's stored fix, then the fix just
                // received.
                if (lastFix == null || delta > getCellIdRequestTimer()) {
                    lastUpdateTime = System.currentTimeMillis();

                    networkUpdated = false;
                    if (currentRequest != null) {
                        lastFix = currentRequest.getFix();
                        if (lastFix != null) {
                            notifyFix(lastFix);
                            networkUpdated = true;
                        }
                    }

                    if (!networkUpdated) {
                        lastFix = lastKnownFix();
                        if (lastFix == null) {
                            lastFix = ourFix;
                        }
                        notifyFix(lastFix);
                    }
                }

                // Wi-Fi tracking is restarted after each network update, and timedOut is cleared
                // so later network errors are held back again.
                if (wifiProvider != null) {
                    wifiProvider.startTracking(providerListener);
                    timedOut = false;
                }
            }
            scheduleWifiScan();
            scheduleWatchdog();
        }

        @Override
        public void onLocationError(int errorCode) {
            // Network errors reach the listener only after a timeout or Wi-Fi error has set
            // timedOut; otherwise the error is dropped and the timers are not re-armed here.
            if (timedOut) {
                LocationTracker.this.errorCode = NBLocationException.mapErrorCode(errorCode);
                scheduleWatchdog();
                scheduleWifiScan();
                if (listener != null) {
                    listener.onLocationError(LocationTracker.this.errorCode);
                }
            }
        }

        @Override
        public void providerStateChanged(int aNewState) {
        }

        // Reports the stored error code, which is 0 if none has been mapped yet.
        public void onStatusUpdate(int status) {
            if (listener != null) {
                listener.onLocationError(errorCode);
            }
        }
    };

    public LocationTracker(LocationObserver listener) {
        super(listener);
        timeoutMillis = super.getAccurateSgpsFixTimeout();
    }

    /**
     * Starts a fresh network request with cacheListener only when both that request and a Wi-Fi
     * provider exist; any exception yields false, and start then stops before requesting a fix.
     */
    private boolean tryAttachProvider() {
        try {
            WifiLocator wifiProvider = WifiLocator.getInstance((LocationConfig2) null);
            currentRequest = super.getNetworkLocation();
            if (currentRequest != null && wifiProvider != null) {
                currentRequest.start(cacheListener, this.getApiKey());
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns false once cancelled and true without a new request while one is in progress.
     * Otherwise it replaces currentRequest, starts it and asks for a fix; a refused request is
     * reported as mapped error 9032 through the request's own onLocationError.
     */
    private boolean requestFix() {
        FixRequest request;
        try {
            if (cancelled) {
                return false;
            }

            if (currentRequest != null && currentRequest.isInProgress()) {
                return true;
            }
            
            currentRequest = null;
            currentRequest = super.getNetworkLocation();
            request = currentRequest;
        } catch (Exception ex) {
            return false;
        }

        if (request == null) {
            return false;
        }

        if (currentRequest != null) {
            currentRequest.start(cacheListener, this.getApiKey());
            if (!currentRequest.requestLocationFix()) {
                if (currentRequest != null) {
                    currentRequest.onLocationError(NBLocationException.mapErrorCode(9032));
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Each call replaces the previous Timer, so at most one scan Timer exists per tracker;
     * cancelling the old Timer ends its thread.
     */
    private synchronized void scheduleWifiScan() {
        cancelWifiScan();
        scanTimer = new Timer();
        scanTimer.schedule(new WifiScanTask(), getWifiScanTimer());
    }

    private synchronized void scheduleWatchdog() {
        cancelWatchdog();
        watchdogTimer = new Timer();
        watchdogTimer.schedule(new WatchdogTask(), getCellIdRequestTimer());
    }

    private synchronized void cancelWifiScan() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    private synchronized void cancelWatchdog() {
        if (watchdogTimer != null) {
            watchdogTimer.cancel();
            watchdogTimer = null;
        }
    }

    /**
     * Timers are cancelled both before and after super.cancel(); the second pass holds the class
     * lock that the timer tasks hold while running, so a timer re-armed in between is stopped as
     * well.
     */
    @Override
    public boolean cancel() {
        cancelWifiScan();
        cancelWatchdog();

        CellInfoSource si = super.getNetworkStatus();
        if (si != null) {
            si.release();
        }

        WifiScanner wifi = super.getPositionResult();
        if (wifi != null) {
            wifi.setListener(null);
        }

        WifiLocator wifiProvider = WifiLocator.getInstance((LocationConfig2)null);
        if (wifiProvider != null) {
            wifiProvider.stopTracking(providerListener);
        }

        boolean result = super.cancel();
        synchronized (LocationTracker.class) {
            cancelWifiScan();
            cancelWatchdog();
        }
        return result;
    }

    @Override
    public boolean start() {
        repeating = true;
        hasRecentFix(getMaxWifiAge());
        boolean networkStarted = tryAttachProvider();

        // Without an attached network request, no fix is requested, Wi-Fi tracking is not started
        // and no timers run.
        if (!networkStarted) {
            return networkStarted;
        }

        networkStarted = requestFix();

        boolean wifiStarted = false;
        WifiLocator wifiProvider = WifiLocator.getInstance((LocationConfig2) null);
        if (wifiProvider != null) {
            wifiStarted = wifiProvider.startTracking(providerListener);
        }

        // The timers start if either source started; if neither did, mapped error 9030 goes to the
        // request's onLocationError and start fails.
        if (wifiStarted || networkStarted) {
            scheduleWifiScan();
            scheduleWatchdog();
        } else {
            if (currentRequest != null) {
                currentRequest.onLocationError(NBLocationException.mapErrorCode(9030));
            }
            return false;
        }

        return true;
    }

    /**
     * Each run re-arms itself until the tracker is cancelled. A new fix is requested only when no
     * update arrived within getCellIdRequestTimer(), and the request is posted as an event instead
     * of running on the timer thread.
     */
    public class WatchdogTask extends TimerTask {
        @Override
        public void run() {
            // The whole run holds the class lock, so cancel's final timer cleanup cannot
            // interleave with this re-arming.
            synchronized (LocationTracker.class) {
                cancelWatchdog();

                long delta = System.currentTimeMillis() - lastUpdateTime;
                if (delta >= getCellIdRequestTimer()) {
                    if (listener != null) {
                        InternalManager.postEventSimple(new TimedTask() {
                            @Override
                            public void execute() {
                                requestFix();
                            }
                        });
                    }
                }

                WifiScanner scanner = getPositionResult();
                if (scanner != null) {
                    // A Wi-Fi scan is also started whenever the scanner reports state 2, however
                    // recent the last update was.
                    if (scanner.getWifiState() == 2) {
                        scanner.startScan();
                    }
                }

                if (!cancelled) {
                    scheduleWatchdog();
                }
            }
        }
    }


    /**
     * Starts a Wi-Fi scan only when no update arrived within getWifiScanTimer(), and re-arms
     * itself until the tracker is cancelled.
     */
    private class WifiScanTask extends TimerTask {
        @Override
        public void run() {
            synchronized (LocationTracker.class) {
                cancelWifiScan();

                long delta = System.currentTimeMillis() - lastUpdateTime;
                // For example, with a 10000 ms scan timer and an update 4000 ms ago, no scan
                // starts, yet the task still re-arms for another full interval.
                if (delta >= getWifiScanTimer()) {
                    WifiScanner scanner = getPositionResult();
                    if (scanner != null) {
                        if (scanner.getWifiState() == 2) {
                            scanner.startScan();
                        }
                    }
                }

                if (!cancelled) {
                    scheduleWifiScan();
                }
            }
        }
    }
}
