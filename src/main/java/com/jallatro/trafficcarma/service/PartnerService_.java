/*
 * Final subclass that keeps one shared PartnerService for the process, built on the first
 * getInstance_ call from the application context. It fills the inherited dependency fields and the
 * context, then runs afterInject. Observer notifications are moved onto the Android main thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PartnerService_
    extends PartnerService
{

    private Context context_;
    private static PartnerService_ instance_;

    private PartnerService_(Context context) {
        context_ = context;
    }

    public static PartnerService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active OnViewChangedNotifier is set to null while the instance is built and put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PartnerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * context must be set before afterInject, which casts it to read the partner id.
     */
    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        preferences = ApplicationPreferences_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    @Override
    protected void notifyObservers() {
        // Main-thread callers notify observers at once; other threads post the call to the UI
        // thread with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PartnerService_.super.notifyObservers();
                }
            }, 0);
        }
    }

}
