/*
 * Provides one lazily created TermsAndConditionsService bound to the application context. Its
 * trafficCarmaService and cache are assigned before aferInject runs, and observer notification is
 * always delivered on the main thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TermsAndConditionsService_ extends TermsAndConditionsService {


    private Context context_;

    private TermsAndConditionsService_(Context context) {
        context_ = context;
    }

    public static TermsAndConditionsService_ getInstance_(Context context) {
        // Built once on the first call and reused after that; only the application context is
        // kept, so the caller's context is not retained.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TermsAndConditionsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        // cache must be assigned before aferInject, which calls cache.initialize on it.
        cache = Cache_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        aferInject();
    }

    @Override
    protected void notifyObservers() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            // Off the main thread the notification is posted with zero delay, so observers still
            // run on the main thread, but only after this call has returned.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TermsAndConditionsService_.super.notifyObservers();
                }

            }, 0L);
        }
    }

    private static TermsAndConditionsService_ instance_;

}
