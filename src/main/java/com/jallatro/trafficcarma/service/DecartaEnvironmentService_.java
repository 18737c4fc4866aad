/*
 * Supplies the single DecartaEnvironmentService, created with the application context. It injects
 * the cache and trafficCarmaService before calling init, and makes observer notification run on
 * the Android main thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DecartaEnvironmentService_
    extends DecartaEnvironmentService
{

    private Context context_;
    private static DecartaEnvironmentService_ instance_;

    private DecartaEnvironmentService_(Context context) {
        context_ = context;
    }

    public static DecartaEnvironmentService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DecartaEnvironmentService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    /**
     * cache must be assigned before init() runs, because init calls cache.initialize.
     */
    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        init();
    }

    /**
     * On the main thread, observers are notified at once. From any other thread the notification
     * is posted to the UI thread with zero delay, so it runs later, after the caller has moved on.
     */
    @Override
    protected void notifyObservers() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // The qualified super call reaches the base notifyObservers from inside the
                    // anonymous Runnable, so the call does not loop back into this override.
                    DecartaEnvironmentService_ .super.notifyObservers();
                }

            }
            , 0L);
        }
    }

}
