/*
 * A single AdService instance, created on first request and bound to the application context.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdService_
    extends AdService
{

    private Context context_;
    private static AdService_ instance_;

    private AdService_(Context context) {
        context_ = context;
    }

    public static AdService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared during construction and restored
            // afterwards, so building the instance leaves the caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the single instance holds
            // no reference to an activity.
            instance_ = new AdService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
