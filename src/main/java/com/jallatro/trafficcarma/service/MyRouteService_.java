/*
 * Final subclass that keeps one shared MyRouteService for the process, built on the first
 * getInstance_ call from the application context. It fills the inherited fields, including the
 * download error text from resources, then runs afterInject. Observer notifications are moved onto
 * the Android main thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyRouteService_
    extends MyRouteService
{

    private Context context_;
    private static MyRouteService_ instance_;

    private MyRouteService_(Context context) {
        context_ = context;
    }

    public static MyRouteService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active OnViewChangedNotifier is set to null while the instance is built and put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MyRouteService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * routeDownloadError and properties must be set before afterInject, which reads properties and
     * caches the list.
     */
    private void init_() {
        Resources resources_ = context_.getResources();
        routeDownloadError = resources_.getString(com.jallatro.trafficcarmalib.R.string.error_route_download);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        routeUtils = RouteUtils_.getInstance_(context_);
        afterInject();
    }

    @Override
    protected void notifyObservers() {
        // On the main thread observers run at once; otherwise the call is posted to the UI thread
        // with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyRouteService_.super.notifyObservers();
                }
            }, 0);
        }
    }

}
