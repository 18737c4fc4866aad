/*
 * Lazily builds one shared IncidentUtils_ on the application context and, on that first call,
 * resolves the covid title string and the incident colors from the library's resources into the
 * inherited fields.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentUtils_ extends IncidentUtils {
    private static IncidentUtils_ instance_;
    private Context context_;

    private IncidentUtils_(Context context) {
        context_ = context;
    }

    public static IncidentUtils_ getInstance_(Context context) {
        // Only the first call's context is used; later calls return the cached instance with
        // values fixed at creation, so resource changes afterward are not picked up.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the singleton does not hold on to a caller's
            // Activity.
            instance_ = new IncidentUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        incident_title_covid19 = context_.getResources().getString(com.jallatro.trafficcarmalib.R.string.incident_popup_covid19);
        constructionColor = ContextCompat.getColor(context_, com.jallatro.trafficcarmalib.R.color.incident_construction);
        weatherColor = ContextCompat.getColor(context_, com.jallatro.trafficcarmalib.R.color.incident_weather);
        trafficColor = ContextCompat.getColor(context_, com.jallatro.trafficcarmalib.R.color.incident_traffic);
        policeColor = ContextCompat.getColor(context_, com.jallatro.trafficcarmalib.R.color.incident_police);
        accidentColor = ContextCompat.getColor(context_, com.jallatro.trafficcarmalib.R.color.incident_accident);
        hazardColor = ContextCompat.getColor(context_, com.jallatro.trafficcarmalib.R.color.incident_hazard);
        covid19 = ContextCompat.getColor(context_, com.jallatro.trafficcarmalib.R.color.incident_covid19);
    }
}
