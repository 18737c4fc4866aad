/*
 * Builds one shared TrafficCarmaService on first request, bound to the application context, and
 * wires its properties, context and REST client before running afterInject.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrafficCarmaService_
    extends TrafficCarmaService
{

    private Context context_;
    private static TrafficCarmaService_ instance_;

    private TrafficCarmaService_(Context context) {
        context_ = context;
    }

    public static TrafficCarmaService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside while the instance is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TrafficCarmaService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Must be set before afterInject, which reads properties, rootContext and service.
        properties = ApplicationProperties_.getInstance_(context_);
        rootContext = context_;
        service = new ITrafficCarmaService_(rootContext);
        afterInject();
    }

}
