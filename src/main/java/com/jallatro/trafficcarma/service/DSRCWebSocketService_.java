/*
 * Supplies one process-wide DSRCWebSocketService. It is built on first request with the
 * application context, wired with the single instances of its five collaborators, then
 * initialised.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DSRCWebSocketService_
    extends DSRCWebSocketService
{

    private Context context_;
    private static DSRCWebSocketService_ instance_;

    private DSRCWebSocketService_(Context context) {
        context_ = context;
    }

    /**
     * Creates the instance only on the first call, clearing the view-change notifier during
     * construction and restoring it afterwards. Later calls return the same object whatever
     * context they pass.
     */
    public static DSRCWebSocketService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DSRCWebSocketService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    /**
     * init() runs last because it registers observers on signalIntersectionService and
     * travelModeService, and both must already be assigned.
     */
    private void init_() {
        properties = ApplicationProperties_.getInstance_(context_);
        authService = AuthService_.getInstance_(context_);
        spatWebSocket = SignalInfoDispatcher_.getInstance_(context_);
        travelModeService = TravelModeService_.getInstance_(context_);
        signalIntersectionService = SignalIntersectionService_.getInstance_(context_);
        init();
    }

}
