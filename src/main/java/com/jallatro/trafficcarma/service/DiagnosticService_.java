/*
 * Supplies the single DiagnosticService, built from the application context. It sets the
 * LocationService and context fields, then runs afterInject.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiagnosticService_
    extends DiagnosticService
{

    private Context context_;
    private static DiagnosticService_ instance_;

    private DiagnosticService_(Context context) {
        context_ = context;
    }

    public static DiagnosticService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DiagnosticService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    /**
     * context is the application context that afterInject uses to register the broadcast receiver,
     * so both fields must be set before afterInject runs.
     */
    private void init_() {
        locationService = LocationService_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
