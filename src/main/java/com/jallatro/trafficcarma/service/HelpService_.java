/*
 * Builds one HelpService on the application context on first request and returns that instance to
 * every later caller; init_ sets the service, cache, preferences and context before afterInject,
 * which may use them. Observer notifications are moved to the main thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationPreferences_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpService_
    extends HelpService
{

    private Context context_;
    private static HelpService_ instance_;

    private HelpService_(Context context) {
        context_ = context;
    }

    public static HelpService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is set to null while the instance is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HelpService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        preferences = ApplicationPreferences_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    @Override
    protected void notifyObservers() {
        // On the main thread observers are called at once; from any other thread the loop is
        // posted to the main thread and the caller returns before any observer runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    HelpService_.super.notifyObservers();
                }
            }, 0);
        }
    }

}
