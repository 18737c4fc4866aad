/*
 * Lazily builds and caches one ApplicationPreferences for the process from the application
 * context, sets its context field, then runs afterInject().
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationPreferences_ extends ApplicationPreferences {
    private static ApplicationPreferences_ instance_;
    private Context context_;

    private ApplicationPreferences_(Context context) {
        context_ = context;
    }

    public static ApplicationPreferences_ getInstance_(Context context) {
        if (instance_ == null) {
            // The library's current view-change notifier is cleared while the singleton is built
            // and put back afterwards, so the caller's notifier is kept.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApplicationPreferences_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }
}
