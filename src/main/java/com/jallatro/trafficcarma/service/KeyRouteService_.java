/*
 * Holds KeyRouteService as a single lazily created instance bound to the application context.
 * init_ loads the download error message from string resources and assigns the cache and services
 * before calling init, which initializes the cache. Observer notifications run directly on the
 * main thread and are posted to it from any other thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.RouteUtils_;
import com.jallatro.trafficcarmalib.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyRouteService_
    extends KeyRouteService
{

    private static KeyRouteService_ instance_;

    private Context context_;

    private KeyRouteService_(Context context) {
        context_ = context;
    }

    public static KeyRouteService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new KeyRouteService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        // Must be set before any forceGet, since a failed update throws it as the exception
        // message.
        routeDownloadError = resources_.getString(R.string.error_route_download);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        marketService = MarketService_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        routeUtils = RouteUtils_.getInstance_(context_);
        init();
    }

    @Override
    protected void notifyObservers() {
        // Compares the calling thread with the main looper's thread to choose between calling
        // directly and posting.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    KeyRouteService_ .super.notifyObservers();
                }


            }, 0);
        }
    }

}
