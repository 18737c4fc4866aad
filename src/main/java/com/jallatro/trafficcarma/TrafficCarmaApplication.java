/*
 * Sets up the application's services at start and turns per-activity life cycle callbacks into
 * app-wide events. onCreate installs an RxJava error handler and parses the default location. It
 * then passes the version to the service and initialises push messaging and link handling before
 * registering the callbacks. Three counters track activities created, started and resumed. When
 * one reaches zero, the matching event goes to each registered observer, and a rise from zero
 * after a background reports foregrounding. Observers live in a copy-on-write list.
 */
package com.jallatro.trafficcarma;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;

import com.jallatro.trafficcarma.data.iface.IApplicationObserver;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.service.TrafficCarmaService;
import com.jallatro.trafficcarma.util.BranchAPIWrapper;
import com.jallatro.trafficcarma.util.DeepLinkUtilsKt;
import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.LoggerFactory;

/**
 * The app: its settings and start-up, and the life cycle of its activities as a whole, told to the
 * IApplicationObserver list (backgrounded when no activity is started any more, paused when none is
 * resumed, destroyed when none is left).
 */
public class TrafficCarmaApplication extends Application implements ITrafficCarmaApplication {

    private static final String PLAYSTORE_URL_TEMPLATE = "https://play.google.com/store/apps/details?id=%s";

    /**
     * Neither field is assigned in this class, yet onCreate dereferences both, so each must be set
     * before it runs.
     */
    protected TrafficCarmaService trafficCarmaService;
    protected BranchAPIWrapper branchAPIWrapper;

    /**
     * Iteration in notifyObservers works on a snapshot, so an observer may remove itself inside
     * its own callback.
     */
    private final List<IApplicationObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Null until the parsed default location is delivered.
     */
    private Location defaultLocation;
    /**
     * Only onActivityStopped sets it true and onActivityStarted clears it, so the first start
     * after launch raises no onForegrounded.
     */
    private boolean backgrounded;
    /**
     * Counts of activities currently created, started and resumed, changed only by the life cycle
     * callbacks below.
     */
    private int created, started, resumed;

    @Override
    public void onCreate() {
        super.onCreate();
        // An error that no subscriber takes (a bare subscribe(), a request cancelled mid-flight) is
        // logged; RxJava would otherwise hand it to the thread's uncaught handler and end the process.
        RxJavaPlugins.setErrorHandler(e -> LoggerFactory.getLogger(TrafficCarmaApplication.class).warn("Undelivered error", e));
        // The error handler is installed before this parse, so a failure here is logged rather
        // than fatal; on success the pair becomes defaultLocation.
        DeepLinkUtilsKt.getParsedLocation(getString(R.string.defaultLocation))
                .doOnSuccess(locPair -> setDefaultLocation(locPair.first, locPair.second)).subscribe();
        trafficCarmaService.setAppVersion(getApplicationVersionName());
        UAirshipWrapper.initialize(this, R.string.ua_development_app_key, R.string.ua_development_app_secret,
                R.string.ua_production_app_key, R.string.ua_production_app_secret, R.string.fcm_sender_id, R.drawable.ic_launcher);
        branchAPIWrapper.initBranch();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                created++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment tests the count before this start. Example: with started 0 and
                // backgrounded true, this start makes started 1 and fires onForegrounded once.
                if (started++ == 0 && backgrounded) {
                    backgrounded = false;
                    notifyObservers(IApplicationObserver::onForegrounded);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // A leaving activity pauses before the next one resumes, so onPaused can fire
                // briefly while switching screens.
                if (--resumed == 0) {
                    notifyObservers(IApplicationObserver::onPaused);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The next activity starts before the old one stops, so started stays above zero
                // while switching, and onBackgrounded fires only when none is visible.
                if (--started == 0) {
                    backgrounded = true;
                    notifyObservers(IApplicationObserver::onBackgrounded);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A configuration change destroys the last activity before recreating it, so
                // onDestroyed can fire then too.
                if (--created == 0) {
                    notifyObservers(IApplicationObserver::onDestroyed);
                }
            }
        });
    }

    /**
     * Runs the event on each observer in registration order, on the calling thread.
     */
    private void notifyObservers(Consumer<IApplicationObserver> event) {
        for (IApplicationObserver observer : observers) {
            event.accept(observer);
        }
    }

    @Override
    public String getPartnerId() {
        return getString(R.string.partnerId);
    }

    @Override
    public boolean isApplicationFlavor(String[] flavors) {
        // Exact, case-sensitive match against the build flavor; an empty array gives false.
        return Arrays.asList(flavors).contains(BuildConfig.FLAVOR);
    }

    @Override
    public Location getDefaultLocation() {
        return defaultLocation;
    }

    @Override
    public void setDefaultLocation(double latitude, double longitude) {
        // A new Location each call, so callers holding the previous one keep it unchanged.
        Location location = new Location("default");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        defaultLocation = location;
    }

    @Override
    public void addObserver(IApplicationObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(IApplicationObserver observer) {
        observers.remove(observer);
    }

    @Override
    public boolean isBackgrounded() {
        return backgrounded;
    }

    @Override
    public String getApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public int getApplicationVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public String getApplicationVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public int getApplicationIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public String getPlaystoreUrl() {
        return String.format(PLAYSTORE_URL_TEMPLATE, getPackageName());
    }

    @Override
    public boolean isAppLinkEnabled() {
        return getResources().getBoolean(R.bool.applink_support);
    }
}
