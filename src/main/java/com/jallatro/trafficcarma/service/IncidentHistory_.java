/*
 * Builds a new IncidentHistory on each getInstance_ call, fetching the shared service instances
 * for the given context and then running afterInject so thresholds are read; rebind repeats the
 * wiring, including afterInject, for another context.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

public final class IncidentHistory_ extends IncidentHistory {
    private Context context_;

    private IncidentHistory_(Context context) {
        context_ = context;
        init_();
    }

    public static IncidentHistory_ getInstance_(Context context) {
        return new IncidentHistory_(context);
    }

    private void init_() {
        incidentService = IncidentService_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        diagnosticService = DiagnosticService_.getInstance_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
