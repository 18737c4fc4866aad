/*
 * Lazily builds one MapUtils for the process from the application context: resolves the status
 * colours, links the shared RouteUtils_ and ApplicationProperties_ singletons, then runs
 * afterInject() once every field is filled.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapUtils_ extends MapUtils {
    private static MapUtils_ instance_;
    private Context context_;

    private MapUtils_(Context context) {
        context_ = context;
    }

    public static MapUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MapUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Colours are resolved once here and kept as plain ints, so a later theme or configuration
        // change does not reach this singleton.
        defaultColor = ContextCompat.getColor(context_, R.color.statusDefault);
        warnColor = ContextCompat.getColor(context_, R.color.statusWarn);
        dangerColor = ContextCompat.getColor(context_, R.color.statusDanger);
        successColor = ContextCompat.getColor(context_, R.color.statusSuccess);
        // No colour of its own for CLUSTER in the resources: it is drawn as danger.
        clusterColor = dangerColor;
        context = context_;
        // Both are process-wide singletons, so MapUtils shares their state; RouteUtils_ itself
        // creates ApplicationProperties_ on first use.
        routeUtils = RouteUtils_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        afterInject();
    }
}
