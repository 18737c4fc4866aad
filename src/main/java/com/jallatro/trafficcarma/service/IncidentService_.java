/*
 * Supplies one shared IncidentService instance, created on first request from the application
 * context, with dependencies wired before afterInject runs. Observer notification is routed onto
 * the Android main thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentService_
    extends IncidentService
{

    private Context context_;
    private static IncidentService_ instance_;

    private IncidentService_(Context context) {
        context_ = context;
    }

    public static IncidentService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is detached while the instance is built and
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the shared instance
            // does not hold an activity.
            instance_ = new IncidentService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Everything is assigned before afterInject, which reads properties and locationService.
        pendingVerification = context_.getResources().getString(com.jallatro.trafficcarmalib.R.string.description_pending_verification);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        locationService = LocationService_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        partnerService = PartnerService_.getInstance_(context_);
        afterInject();
    }

    @Override
    protected void notifyObservers() {
        // On the main thread observers run at once; otherwise the call is posted to the UI thread
        // with zero delay, so observers always run on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    IncidentService_.super.notifyObservers();
                }
            }, 0L);
        }
    }

}
