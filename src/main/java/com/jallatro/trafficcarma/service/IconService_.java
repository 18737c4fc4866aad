/*
 * Builds the single shared IconService for the app, wires in the collaborators it needs, then runs
 * afterInject. It also makes sure observer notifications always reach observers on the Android
 * main thread. The wiring must come first because afterInject sets up the cache from the injected
 * cache and properties.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IconService_
    extends IconService
{

    private Context context_;
    private static IconService_ instance_;

    private IconService_(Context context) {
        context_ = context;
    }

    /**
     * Creates the instance on the first call and returns the same one after that. It is built from
     * the application context, so it never holds on to an activity, and the view notifier is set
     * aside while it is built and restored afterwards.
     */
    public static IconService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new IconService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        cachedImageService = CachedImageService_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        // This runs last because afterInject reads both cache and properties, which are only set
        // by the lines above.
        afterInject();
    }

    @Override
    protected void notifyObservers() {
        // If this is already the main thread, observers run at once; otherwise they are posted to
        // the main thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyObservers();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    IconService_.super.notifyObservers();
                }
            }, 0);
        }
    }

}
