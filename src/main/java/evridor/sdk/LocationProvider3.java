/*
 * Coordinates location requests for observers: one-shot fix requests wait in pendingFixes,
 * continuous observers sit in trackingListeners, and request and tracker objects are built with
 * this provider as their argument while results arrive through its LocationObserver callbacks.
 * Most entry points post Task objects to InternalManager, so list edits, tracker switches and
 * request starts happen inside those tasks rather than in the caller. onLocationChanged,
 * onLocationError and providerStateChanged fan results out, dropping pending requests once
 * answered and keeping tracking observers. A warm-up WifiLocationRequest may run after
 * construction and after a restart state. Teardown clears active, which silences the callbacks,
 * then posts tasks that cancel requests and trackers and null both lists.
 */
package evridor.sdk;

import com.jalnetec.nb.LifecycleListener;
import com.jalnetec.nb.data.GpsLocation;
import com.jalnetec.nb.location.AbstractLocationProvider;
import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.NBLocationException;

import java.util.Vector;

public class LocationProvider3 extends AbstractLocationProvider implements LifecycleListener, LocationObserver {

    /**
     * providerStateChanged stores this value as 8 and answers it by posting a new warm-up instead
     * of notifying listeners; the next fix in onLocationChanged turns 8 back into 3.
     */
    public static final int STATE_RESTART = -46;
    /**
     * One-shot requests, oldest first; each is dropped once the next fix or error answers it. The
     * teardown task sets it to null, after which addListener(listener, mode) reports error 2000.
     */
    private Vector pendingFixes = null;
    /**
     * Observers that get every fix and error until removeListener2 drops them; TrackingRequestTask
     * adds each one only once, comparing by identity.
     */
    private Vector trackingListeners = null;
    private CellInfoSource fixStore = null;
    /**
     * Values set here: 1 while constructing, 3 once initialize succeeds, 2 after teardown, 8 after
     * a restart, and otherwise the last state passed to providerStateChanged. getState returns it
     * only when WifiLocator reports status 0.
     */
    private int providerState = 0;
    private LocationTracker simulatedTracker = null;
    /**
     * Holds at most one warm-up request; timerCancelListener clears it when that request reports a
     * fix or an error, so a later restart can start a fresh one.
     */
    private WifiLocationRequest warmUpTimer = null;
    private LocationTracker2 realGpsTracker = null;
    /**
     * Shared by the constructor and by providerStateChanged on a restart; both hand it to
     * InternalManager.postEventSimple rather than calling startWarmUpTimer themselves.
     */
    protected Task warmUpTask = new Task() {

        @Override
        public void execute() {
            startWarmUpTimer();
        }
    };
    /**
     * Observer given to the warm-up request: state changes are ignored, and the first fix or error
     * cancels that request and clears warmUpTimer.
     */
    private LocationObserver timerCancelListener = new NoOpLocationListener() {

        @Override
        public void providerStateChanged(int state) {

        }

        @Override
        public void onLocationChanged(PositionFix fix) {
            cancelWarmUpTimer();
        }

        @Override
        public void onLocationError(int error) {
            cancelWarmUpTimer();
        }

        private void cancelWarmUpTimer() {
            if (warmUpTimer != null) {
                warmUpTimer.cancel();
            }
            warmUpTimer = null;
        }
    };
    /**
     * Starts true and is only ever set to false, on teardown. Callbacks and several entry points
     * return early once it is false, which is what keeps them away from the lists after the
     * teardown task has set them to null.
     */
    private boolean active = true;

    public LocationProvider3(LocationConfig2 locationConfig) {
        // Stays 1 when initialize catches an exception and returns false.
        providerState = 1;

        if (locationConfig != null) {
            locationSettings = LocationConfig2.getInstance(locationConfig);
        } else {
            locationSettings = LocationConfig2.getDefaultInstance();
        }

        // initialize gets the caller's config, possibly null, not the resolved locationSettings.
        if (initialize(locationConfig)) {
            providerState = 3;
        }

        if (locationSettings != null) {
            if (locationSettings.isWarmUpFix()) {
                // The warm-up request is started from a posted task, not from inside the
                // constructor.
                InternalManager.postEventSimple(warmUpTask);
            }
        }
        AnalyticsLogger.upload();
        // This registration is removed in onDestroy before its teardown task is posted.
        InternalManager.getInstance().addListener(this);
    }

    private synchronized void startWarmUpTimer() {
        if (!active) {
            return;
        }

        // Repeated warm-up posts while a request is outstanding do nothing.
        if (warmUpTimer == null) {
            warmUpTimer = new WifiLocationRequest(timerCancelListener);
            warmUpTimer.start();
        }
    }

    private synchronized void releaseResources() {
        // All cleanup runs inside a posted task, so the caller returns before anything is
        // cancelled.
        InternalManager.postEventSimple(new Task() {

            @Override
            public void execute() {
                if (warmUpTimer != null) {
                    warmUpTimer.cancel();
                }
                warmUpTimer = null;

                // Drains from the head: removeListener2 cancels and removes every request of the
                // head's listener and cancels the trackers, and the removeElement below still
                // drops the head itself when it is null or the removal threw.
                while (pendingFixes != null && pendingFixes.size() > 0) {
                    BaseLocationRequest holder = (BaseLocationRequest) pendingFixes.firstElement();
                    if (holder != null) {
                        LocationObserver pruge = holder.getListener();
                        try {
                            removeListener2(pruge);
                        } catch (Exception nbe) {
                            if (LogFlags.DEBUG) {
                                nbe.printStackTrace();
                            }
                        }
                    }
                    pendingFixes.removeElement(holder);
                }

                if (trackingListeners != null) {
                    // Tracking observers are dropped without any final callback.
                    trackingListeners.removeAllElements();
                }


                if (simulatedTracker != null) {
                    simulatedTracker.cancel();
                }

                if (realGpsTracker != null) {
                    realGpsTracker.cancel();
                }

                simulatedTracker = null;
            }
        });
    }

    // True when a location file other than "Real GPS" is configured.
    private boolean isRealGpsConfigured() {
        String emulatedLocation = getLocationConfig().getLocationFilename();

        // Example: "  " and "Real GPS" both give false, and any other nonblank name gives true;
        // trim applies only to the blank check, so " Real GPS" gives true.
        if ((emulatedLocation != null) && (emulatedLocation.trim().length() > 0) && !(emulatedLocation.equals("Real GPS"))) {
            return true;
        } else {
            return false;
        }
    }

    private void stopSimulatedTracker() {
        // TrackingRequestTask discards a tracker whose repeating is false the next time it runs;
        // the field itself is not cleared here.
        LocationTracker l = simulatedTracker;
        if (l != null) {
            l.repeating = false;
            l.cancel();
        }
    }

    private void stopRealGpsTracker() {
        LocationTracker2 l = realGpsTracker;
        if (l != null) {
            l.repeating = false;
            l.cancel();
        }
    }

    /**
     * Copies only the parts of src flagged in its valid mask: latitude needs bit 1, and every
     * other field also needs bit 2 for longitude (altitude 4, heading 8, velocity 0x10, GPS time
     * 0x20, accuracy 0x80); altitude and time are truncated to int. Example: valid 0x83 copies
     * latitude, longitude and accuracy and sets target valid to 128, while 0x21 copies only
     * latitude and leaves target valid untouched.
     */
    private void copyFixFields(PositionFix src, GpsLocation target) {

        if (src == null || target == null) {
            return;
        }

        int valid = src.getValid();

        if ((valid & 1) > 0) {
            target.setLatitude(src.getLatitude());
            if ((valid & 2) > 0) {

                target.setLongitude(src.getLongitude());

                if ((valid & 4) > 0) {
                    target.setAltitude((int) src.getAltitude());
                }
                if ((valid & 8) > 0) {
                    target.setHeading(src.getHeading());
                }

                if ((valid & 0x10) > 0) {
                    target.setHorizontalVelocity(src.getHorizontalVelocity());
                }

                if ((valid & 0x20) > 0) {
                    target.setTime((int) src.getGpsTime());
                }

                // The target's valid mask ends up as just 128 or 0, whatever else was copied; with
                // 0x80 the three uncertainty fields are also reset to 0.0.
                int validBit = 0;
                if ((valid & 0x80) > 0) {
                    target.setUncertaintyAngle(0.0);
                    target.setAccuracy(src.getAccuracy());
                    target.setUncertaintyPerpendicular(0.0);
                    target.setVerticalUncertainty(0.0);
                    validBit = 128;
                }

                target.setValid(validBit);
            }
        }
    }

    /**
     * Creates each list only if it is missing, then calls WifiLocator.getInstance with the config
     * and reads the session's sensor provider; any exception leaves init false, and lists created
     * before the failure stay in place.
     */
    private synchronized boolean initialize(LocationConfig2 locationConfig) {
        boolean init = false;
        try {
            if (pendingFixes == null) {
                pendingFixes = new Vector();
            }

            if (trackingListeners == null) {
                trackingListeners = new Vector();
            }

            WifiLocator.getInstance(locationConfig);
            fixStore = InternalManager.getInstance().getSession().getSensorProvider();
            init = true;
        } catch (Exception ex) {
        }

        return init;
    }

    /**
     * Detaches listener everywhere, matching by identity. Matches are collected first and removed
     * after each loop, so removals do not shift indexes mid-scan. Matching pending requests are
     * cancelled as well as removed; the simulated tracker stops only when no tracking observers
     * remain, while the real GPS tracker is always cancelled and cleared.
     */
    final void removeListener2(LocationObserver listener) {

        Vector removeList = new Vector();

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 0, "LocationProvider.cancelGetLocation()", "");
        }

        int i;
        int j;
        if (pendingFixes != null && pendingFixes.size() > 0) {
            for (i = 0; i < pendingFixes.size(); i++) {
                BaseLocationRequest fixer = (BaseLocationRequest) pendingFixes.elementAt(i);
                if (fixer == null) {
                    continue;
                }
                if (listener == fixer.getListener()) {
                    removeList.addElement(fixer);
                    fixer.cancel();
                }
            }

        }

        for (j = 0; j < removeList.size(); j++) {
            pendingFixes.removeElement(removeList.elementAt(j));
        }

        removeList.removeAllElements();

        if (trackingListeners != null && trackingListeners.size() > 0) {
            for (i = 0; i <= trackingListeners.size() - 1; i++) {
                LocationObserver removeListener = (LocationObserver) trackingListeners.elementAt(i);
                if (listener == removeListener) {
                    removeList.addElement(removeListener);
                }
            }
        }

        for (j = 0; j < removeList.size(); j++) {
            trackingListeners.removeElement(removeList.elementAt(j));
        }

        removeList.removeAllElements();

        if (simulatedTracker != null && trackingListeners.size() == 0) {
            simulatedTracker.cancel();
            simulatedTracker = null;
        }

        if (realGpsTracker != null) {
            realGpsTracker.cancel();
            realGpsTracker = null;
        }

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 1, "LocationProvider.cancelGetLocation()", "");
        }
    }

    public LocationConfig2 getLocationConfig() {
        return locationSettings;
    }

    /**
     * Detaches the listener: the posted task runs removeListener2, so its pending requests are
     * cancelled and it stops receiving tracking fixes. Does nothing once inactive, and a null
     * listener makes the task do nothing.
     */
    @Override
    public synchronized void addListener(LocationObserver listener) throws NBLocationException {
        if (!active) {
            return;
        }

        // FixRequestTask carries the listener into this execute; exceptions are printed only when
        // debugging.
        InternalManager.postEventSimple(new FixRequestTask(listener) {

            @Override
            public void execute() {
                try {
                    if (LogFlags.networkEnabled) {
                        ConfigLog.logTrace((byte) 0, "LocationProvider.stopReceivingFixes()", "");
                    }
                    if (listener != null) {
                        removeListener2(listener);
                    }
                    if (LogFlags.networkEnabled) {
                        ConfigLog.logTrace((byte) 1, "LocationProvider.stopReceivingFixes()", "");
                    }
                } catch (Exception e) {
                    if (LogFlags.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public synchronized void addListener(LocationObserver listener, int mode) throws NBLocationException {

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 0, "LocationProvider.getOneFix()", "");
        }

        // pendingFixes is null after teardown; the listener then gets error 2000 instead of an
        // exception.
        if (pendingFixes == null) {
            if (listener != null) {
                listener.onLocationError(2000);
            }
            return;

        }

        BaseLocationRequest fix = null;



        if (isRealGpsConfigured()) {
            fix = new ProviderLocationTask(this);
        } else {

            if (mode == -1) {
                new LocationRequest2(listener).start();
                return;
            } else if (mode == -2) {
                new LocationRequestTask(listener).start();
                return;
            } else if (mode == 0) {
                fix = new TimedLocationProvider2(this);
            } else if (mode == 2) {
                fix = new TimedLocationProvider(this);
            } else {
                fix = new LocationFixer(this);
            }
        }

        // The request is queued before its start is posted, so it is already in pendingFixes when
        // it starts and onLocationChanged or onLocationError can answer it.
        fix.setPendingListener(listener);
        pendingFixes.addElement(fix);

        InternalManager.postEventSimple(new StartFixTask(fix));

        if (LogFlags.networkEnabled) {
            NavLogger.logGpsFixRequest(true);
            ConfigLog.logTrace((byte) 1, "LocationProvider.getOneFix()", "");
        }
    }

    @Override
    public void onLocationChanged(PositionFix loc) {

        if (!active) {
            return;
        }

        // 8 marks a restart reported through providerStateChanged; the first fix afterwards
        // restores 3.
        if (providerState == 8) {
            providerState = 3;
        }

        DebugLog3.logObjectBit52Level8("lat: " + loc.getLatitude() + ", lon:" + loc.getLongitude());

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 2, "LocationProvider.locationUpdated()", "");
        }

        int i;

        // One copy of loc is made and the same instance goes to every listener; the original is
        // used for logging and probes.
        PositionFix sentLoc = new PositionFix(loc);

        if (pendingFixes != null) {
            while (pendingFixes.size() > 0) {
                BaseLocationRequest fixer = (BaseLocationRequest) pendingFixes.firstElement();
                if (fixer == null) {
                    continue;
                }

                LocationObserver listener = fixer.getListener();
                if (listener == null) {
                    break;
                }

                listener.onLocationChanged(sentLoc);

                pendingFixes.removeElement(fixer);
                fixer.cancel();
            }
        }
        if (trackingListeners != null) {
            for (i = 0; i < trackingListeners.size(); i++) {
                LocationObserver listener = (LocationObserver) trackingListeners.elementAt(i);
                if (listener == null) {
                    continue;
                }

                listener.onLocationChanged(sentLoc);
            }
        }

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 3, "LocationProvider.locationUpdated", "");
            ConfigLog.writeNbLocationInfo(loc);
        }

        if (locationSettings != null) {
            if (locationSettings.getCollectWiFiProbes()) {
                // Probe collection needs valid bit 4, which copyFixFields treats as altitude; the
                // probe gets coordinates only if bits 1 and 2 are set as well.
                if ((loc.getValid() & 4) > 0) {
                    GpsLocation _loc = new GpsLocation();
                    copyFixFields(loc, _loc);
                    AnalyticsLogger.addProbe(_loc);
                }
            }
        }
    }

    @Override
    public synchronized void removeListener(LocationObserver listener) throws NBLocationException {
        if (!active) {
            return;
        }

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 0, "Locationprovider.beginTracking()", "");
        }

        if (listener == null) {
            throw new NBLocationException(2000);
        }

        InternalManager.postEventSimple(new TrackingRequestTask(listener));


        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 1, "LocationProvider.beginTracking()", "");
        }
    }

    /**
     * Base for tasks that need a listener; execute does nothing unless a subclass overrides it, as
     * addListener and stopListening do.
     */
    class FixRequestTask extends Task {

        protected LocationObserver listener = null;

        public FixRequestTask(LocationObserver listener) {
            this.listener = listener;
        }

        @Override
        public void execute() {
        }
    }

    /**
     * Starts a queued request from a posted task; a null request is ignored.
     */
    private class StartFixTask extends Task {

        private BaseLocationRequest fixTracker = null;

        public StartFixTask(BaseLocationRequest fixTracker) {

            this.fixTracker = fixTracker;
        }

        @Override
        public void execute() {
            if (fixTracker != null) {
                fixTracker.start();
            }
        }
    }

    @Override
    public void onLifecycleEvent(short event) {
        if (2 == event) {
            PlatformServices services = InternalManager.getInstance().getSession();
            if (services != null) {
                LocationStore cache = services.getDeviceInfo();
                cache.clear();
            }
        }
    }

    /**
     * Replays the stored last fix through onLocationChanged, so it reaches every pending and
     * tracking listener, and the argument too: directly, once, when it is neither. If no display
     * info exists, error 9030 goes to all of them the same way. A null listener returns before
     * any of this.
     */
    @Override
    public void startListening(LocationObserver listener) throws NBLocationException {
        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 2, "LocationProvider.getLastLocationFix()", "");
        }

        if (listener == null) {
            return;
        }

        PlatformServices services = InternalManager.getInstance().getSession();
        // A listener that is neither tracking nor waiting on a request of its own takes the fix
        // or error directly as well; one that is gets it once, from the replay.
        boolean served = trackingListeners != null && trackingListeners.contains(listener);
        Vector pending = pendingFixes;
        // Iterates a toArray snapshot of the current list; a null pendingFixes counts as no
        // pending requests.
        for (Object fix : pending != null ? pending.toArray() : new Object[0]) {
            served = served || ((BaseLocationRequest) fix).getListener() == listener;
        }
        // served is worked out above, before the replay, because onLocationChanged removes the
        // pending requests it answers. With no session, nothing is delivered at all.
        if (services != null) {
            TimeRules sensorFixer = services.getDisplayInfo();
            if (sensorFixer != null) {
                PositionFix previousFix = sensorFixer.getEndRule();
                if (previousFix != null) {
                    onLocationChanged(previousFix);
                    // active is checked because onLocationChanged returns early when inactive, so
                    // the direct delivery is skipped in the same case.
                    if (active && !served) {
                        listener.onLocationChanged(new PositionFix(previousFix));
                    }
                }
            } else {
                onLocationError(9030);
                if (active && !served) {
                    listener.onLocationError(9030);
                }
            }
        }

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 1, "LocationProvider.getLastLocationFix()", "");
        }

    }

    @Override
    public synchronized void stopListening(LocationObserver listener) throws NBLocationException {

        InternalManager.postEventSimple(new FixRequestTask(listener) {

            @Override
            public void execute() {
                removeListener2(listener);
            }
        });
    }

    /**
     * A nonzero GPS status from WifiLocator takes precedence. 0 falls back to
     * providerState.
     */
    @Override
    public synchronized int getState() {
        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 0, "LocationProvider.getState()", "");
        }
        WifiLocator strategyManager = WifiLocator.getInstance(null);
        if (strategyManager != null) {
            int sb = strategyManager.getGpsStatus();
            if (sb != 0) {
                return sb;
            }
        }
        int state = providerState;

        // The exit trace is written only on this fallback path.
        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 1, "LocationProvider.getState()", "");
        }

        return state;
    }

    public void onCancelLingerTimer() {
    }

    /**
     * active is cleared after onDestroy is called, so onDestroy still posts its teardown task
     * on this path.
     */
    public synchronized void onContextDestroy() {
        releaseResources();
        // fixStore is released here, released again by onStartLingerTimer inside the teardown
        // task, then destroyed there.
        if (fixStore != null) {
            fixStore.release();
        }

        providerState = 2;
        onDestroy();
        active = false;
    }

    @Override
    public synchronized void onDestroy() {


        super.onDestroy();
        if (!active) {
            return;
        }


        active = false;
        releaseResources();

        // Teardown order: onStartLingerTimer posts one more release, both lists are set to null,
        // the WifiLocator and EmulatedGpsManager instances are shut down, fixStore is destroyed
        // and dropped, and the session's device-info store is closed. An exception in an earlier
        // step skips the steps after it; a failure closing the store is caught on its own.
        Task task = new Task() {

            @Override
            public void execute() {
                try {
                    onStartLingerTimer();
                    pendingFixes = null;
                    trackingListeners = null;
                    WifiLocator strategy = WifiLocator.getInstance(null);
                    EmulatedGpsManager data = EmulatedGpsManager.getInstance(null);

                    if (strategy != null) {
                        strategy.destroy();
                    }

                    if (data != null) {
                        data.reset();
                    }

                    if (fixStore != null) {
                        fixStore.destroy();
                    }

                    fixStore = null;

                    try {
                        PlatformServices services = InternalManager.getInstance().getSession();
                        if (services != null) {
                            LocationStore cache = services.getDeviceInfo();
                            if (cache != null) {
                                cache.close();
                            }
                        }
                    } catch (Exception inner) {
                        if (LogFlags.DEBUG) {
                            inner.printStackTrace();
                        }
                    }

                } catch (Exception ex) {
                    if (LogFlags.DEBUG) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        InternalManager.getInstance().removeListener(this);
        InternalManager.postEventSimple(task);
    }

    @Override
    public void onLocationError(int errorCode) {

        if (!active) {
            return;
        }

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 2, "LocationProvider.onLocationError()", "");
        }

        while (pendingFixes.size() > 0) {
            BaseLocationRequest fixer = (BaseLocationRequest) pendingFixes.firstElement();
            if (fixer == null) {
                continue;
            }

            LocationObserver listener = fixer.getListener();
            if (listener != null) {
                listener.onLocationError(errorCode);
            }

            pendingFixes.removeElement(fixer);
        }

        int i;
        for (i = 0; i < trackingListeners.size(); i++) {
            LocationObserver listener = (LocationObserver) trackingListeners.elementAt(i);

            if (listener == null) {
                continue;
            }

            listener.onLocationError(errorCode);
        }

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 3, "LocationProvider.onLocationError()", "");
        }
    }

    public synchronized void onLowMemory() {
    }

    /**
     * Also reached from the teardown task in onDestroy. Clearing active first stops callbacks
     * before the release task is posted, and state 2 is what getState falls back to afterwards.
     */
    public synchronized void onStartLingerTimer() {
        try {
            active = false;
            if (fixStore != null) {
                fixStore.release();
            }

            releaseResources();
            providerState = 2;
        } catch (Exception inner) {
            if (LogFlags.DEBUG) {
                inner.printStackTrace();
            }
        }
    }

    @Override
    public void providerStateChanged(int state) {

        if (!active) {
            return;
        }

        // Example: state -46 gives providerState 8, and state 5 gives 5.
        providerState = state == STATE_RESTART ? 8 : state;

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 2, "LocationProvider.providerStateChanged()", "");
        }

        // A restart triggers a new warm-up fix instead of notifying listeners.
        if (state == STATE_RESTART) {
            InternalManager.postEventSimple(warmUpTask);
            return;
        }

        int i;
        for (i = 0; i < pendingFixes.size(); i++) {
            BaseLocationRequest fixer = (BaseLocationRequest) pendingFixes.elementAt(i);
            if (fixer == null) {
                continue;
            }

            LocationObserver listener = fixer.getListener();
            if (listener == null) {
                break;
            }

            listener.providerStateChanged(state);
        }

        for (i = 0; i < trackingListeners.size(); i++) {
            LocationObserver listener = (LocationObserver) trackingListeners.elementAt(i);

            if (listener == null) {
                continue;
            }
        }

        if (LogFlags.networkEnabled) {
            ConfigLog.logTrace((byte) 3, "LocationProvider.endTracking()", "");
        }

    }

    @Override
    public void onStatusUpdate(int percentageCompletion) {
    }

    /**
     * Posted by removeListener: registers listener for continuous fixes and makes sure the tracker
     * matching the current configuration is running, where creating one kind stops the other.
     */
    private class TrackingRequestTask extends Task {

        private LocationObserver listener = null;

        TrackingRequestTask(LocationObserver listener) {
            this.listener = listener;
        }

        @Override
        public void execute() {

            if (trackingListeners != null) {
                // The identity scan keeps each observer in the list once; a repeated request only
                // rechecks the tracker.
                boolean added = false;
                for (int i = 0; i < trackingListeners.size(); i++) {
                    LocationObserver element = (LocationObserver) trackingListeners.elementAt(i);
                    if (listener == element) {
                        added = true;
                        break;
                    }
                }

                if (!added) {
                    trackingListeners.addElement(listener);
                }
            }

            if (isRealGpsConfigured()) {
                if (realGpsTracker == null) {
                    realGpsTracker = new LocationTracker2(LocationProvider3.this);

                    if (realGpsTracker != null) {
                        stopSimulatedTracker();
                        realGpsTracker.start();
                    }
                }

                // A tracker whose repeating flag is false after this point is cancelled and
                // cleared, so the next request creates a new one.
                if ((realGpsTracker != null) && (listener != null) && (!realGpsTracker.repeating)) {
                    realGpsTracker.cancel();
                    realGpsTracker = null;
                }
            } else {
                if (simulatedTracker == null) {
                    simulatedTracker = new LocationTracker(LocationProvider3.this);

                    if (simulatedTracker != null) {
                        stopRealGpsTracker();
                        simulatedTracker.start();
                    }
                }

                // Same rule for the simulated tracker; it also discards one that
                // stopSimulatedTracker left with repeating false.
                if ((simulatedTracker != null) && (listener != null) && (!simulatedTracker.repeating)) {
                    simulatedTracker.cancel();
                    simulatedTracker = null;
                }
            }

        }
    }
}
