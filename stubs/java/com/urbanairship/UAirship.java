// Stand-in for Urban Airship 9.x's UAirship (not served): takes off at once on this machine; push is local (see
// PushManager) and analytics are written to the log (see Analytics).
package com.urbanairship;

import android.app.Application;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.PushManager;

public class UAirship {
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship shared;
    private final AirshipConfigOptions options;
    private final PushManager pushManager;
    private final Analytics analytics = new Analytics();

    private UAirship(Application application, AirshipConfigOptions options) {
        this.options = options;
        this.pushManager = new PushManager(application);
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        if (shared == null) shared = new UAirship(application, options);
        if (callback != null) callback.onAirshipReady(shared);
    }

    /** The airship that took off; throws IllegalStateException before takeOff. */
    public static synchronized UAirship shared() {
        if (shared == null) throw new IllegalStateException("Take off must be called before shared()");
        return shared;
    }

    public PushManager getPushManager() { return pushManager; }

    public Analytics getAnalytics() { return analytics; }
}
