/*
 * Holds KeyRoutePairService as a single lazily created instance bound to the application context.
 * getInstance_ suspends the view-change notifier while building it, then init_ assigns every
 * collaborator before calling init, which reads properties and the cache. Observer notification
 * always reaches the main thread: it runs directly when already there and is posted otherwise.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyRoutePairService_
    extends KeyRoutePairService
{

    private static KeyRoutePairService_ instance_;

    private Context context_;

    private KeyRoutePairService_(Context context) {
        context_ = context;
    }

    public static KeyRoutePairService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so the singleton does not hold a shorter-lived
            // context.
            instance_ = new KeyRoutePairService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        keyRouteService = KeyRouteService_.getInstance_(context_);
        userStateService = UserStateService_.getInstance_(context_);
        marketService = MarketService_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        routeUtils = RouteUtils_.getInstance_(context_);
        init();
    }

    @Override
    protected void notifyObservers() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            // Posts with no delay; observers then run later on the main thread, not during this
            // call.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    KeyRoutePairService_ .super.notifyObservers();
                }


            }, 0);
        }
    }

}
