/*
 * Lazily builds and caches one ApplicationProperties for the process, bound to the application
 * context, and loads the asset file into it once.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationProperties_ extends ApplicationProperties {
    private static ApplicationProperties_ instance_;
    private Context context_;

    private ApplicationProperties_(Context context) {
        context_ = context;
    }

    public static ApplicationProperties_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApplicationProperties_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // load() opens the asset through context, so the field must be set before it runs.
        context = context_;
        load();
    }
}
