/*
 * Builds one AuthService on the application context on first request and returns that instance to
 * every later caller; init_ sets trafficCarmaService and context before afterInject, which needs
 * both. Observers' onUnauthorized calls are moved to the main thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthService_
    extends AuthService
{

    private Context context_;
    private static AuthService_ instance_;

    private AuthService_(Context context) {
        context_ = context;
    }

    public static AuthService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AuthService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    @Override
    protected void notifyUnauthorized() {
        // onUnauthorized runs on the thread of the failed call; from any other thread the loop is
        // posted to the main thread with no delay, so it runs after this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyUnauthorized();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AuthService_.super.notifyUnauthorized();
                }
            }, 0);
        }
    }

}
