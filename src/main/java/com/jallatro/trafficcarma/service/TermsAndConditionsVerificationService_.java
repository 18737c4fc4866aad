/*
 * Provides one lazily created TermsAndConditionsVerificationService bound to the application
 * context. It assigns the services, properties and context before aferInject runs, and posts
 * observer notifications to the main thread when they are raised from another thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TermsAndConditionsVerificationService_ extends TermsAndConditionsVerificationService {


    private Context context_;

    private TermsAndConditionsVerificationService_(Context context) {
        context_ = context;
    }

    public static TermsAndConditionsVerificationService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is what aferInject casts, so that cast succeeds only if the
            // application object implements ITrafficCarmaApplication.
            instance_ = new TermsAndConditionsVerificationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        // context and properties must be set before aferInject, which casts context and reads the
        // tacRefreshRate property.
        context = context_;
        aferInject();
    }

    @Override
    protected void notifyObservers() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            // With zero delay, observers run on the main thread as soon as it handles the posted
            // task.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TermsAndConditionsVerificationService_.super.notifyObservers();
                }

            }, 0L);
        }
    }

    private static TermsAndConditionsVerificationService_ instance_;

}
