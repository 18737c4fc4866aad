/*
 * Final subclass that keeps one shared MarketService for the process, built on the first
 * getInstance_ call from the application context. It fills the inherited dependency fields, runs
 * afterInject, and makes sure observer notifications run on the Android main thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MarketService_
    extends MarketService
{

    private Context context_;
    private static MarketService_ instance_;

    private MarketService_(Context context) {
        context_ = context;
    }

    public static MarketService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active OnViewChangedNotifier is set to null while the instance is built and put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MarketService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every field afterInject reads is assigned before it is called.
     */
    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        preferences = ApplicationPreferences_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        locationService = LocationService_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    @Override
    protected void notifyObservers() {
        // On the main thread observers are called at once; from any other thread the call is
        // posted to the UI thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MarketService_.super.notifyObservers();
                }
            }, 0);
        }
    }

}
