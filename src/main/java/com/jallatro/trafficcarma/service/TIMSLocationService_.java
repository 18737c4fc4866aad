/*
 * Keeps one TIMSLocationService for the process, built from the application context.
 * trafficCarmaService, cache, locationService and context are filled in before afterInject is
 * called.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TIMSLocationService_
    extends TIMSLocationService
{

    private static TIMSLocationService_ instance_;
    private Context context_;

    private TIMSLocationService_(Context context) {
        context_ = context;
    }

    public static TIMSLocationService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is cleared while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TIMSLocationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        locationService = LocationService_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    @Override
    protected void notifyObservers() {
        // Off the main thread, the call is posted through UiThreadExecutor with a 0 ms delay, so
        // it runs once the main thread takes it up; on the main thread, observers are notified
        // directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TIMSLocationService_.super.notifyObservers();
                }
            }
            , 0L);
        }
    }

}
