/*
 * Holds one process-wide SignalIntersectionService built from the application context. Its
 * collaborators are injected before afterInject runs, and observer notifications are routed onto
 * the main thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignalIntersectionService_
    extends SignalIntersectionService
{

    private static SignalIntersectionService_ instance_;
    private Context context_;

    private SignalIntersectionService_(Context context) {
        context_ = context;
    }

    public static SignalIntersectionService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is cleared while the service is built and put back
            // after init_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SignalIntersectionService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        locationService = LocationService_.getInstance_(context_);
        context = context_;
        // afterInject runs last because it reads context and registers with locationService, both
        // assigned above.
        afterInject();
    }

    @Override
    protected void notifyObservers() {
        // Off the main thread, the notification is posted there with no delay, so observers are
        // notified on the main thread in both branches.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SignalIntersectionService_.super.notifyObservers();
                }
            }
            , 0L);
        }
    }

}
