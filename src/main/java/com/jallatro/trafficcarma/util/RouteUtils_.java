/*
 * Lazily builds one RouteUtils for the process from the application context and fills the fields
 * it reads: status colours, the minutes template, and the two snap limits from
 * ApplicationProperties_.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteUtils_ extends RouteUtils {
    private static RouteUtils_ instance_;
    private Context context_;

    private RouteUtils_(Context context) {
        context_ = context;
    }

    public static RouteUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RouteUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        defaultColor = ContextCompat.getColor(context_, R.color.statusDefault);
        warnColor = ContextCompat.getColor(context_, R.color.statusWarn);
        dangerColor = ContextCompat.getColor(context_, R.color.statusDanger);
        successColor = ContextCompat.getColor(context_, R.color.statusSuccess);
        // The template is read once, in the locale current at that moment.
        minutesTemplate = context_.getResources().getString(R.string.label_min);
        // getFloatProperty throws when either key is missing or not a number.
        onRouteThreshold = ApplicationProperties_.getInstance_(context_).getFloatProperty("onRouteThreshold");
        bearingTolerance = ApplicationProperties_.getInstance_(context_).getFloatProperty("bearingTolerance");
        // Of the shown methods, only getEtaString uses context.
        context = context_;
    }
}
