/*
 * Keeps one SpatWebSocket for the whole process, created on first request from the application
 * context. Every SignalInfoDispatcher_ receives this same socket.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpatWebSocket_
    extends SpatWebSocket
{

    private static SpatWebSocket_ instance_;
    private Context context_;

    private SpatWebSocket_(Context context) {
        context_ = context;
    }

    public static SpatWebSocket_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SpatWebSocket_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * init must follow this assignment because it reads the socket URL and topic settings from
     * applicationProperties.
     */
    private void init_() {
        applicationProperties = ApplicationProperties_.getInstance_(context_);
        init();
    }

}
