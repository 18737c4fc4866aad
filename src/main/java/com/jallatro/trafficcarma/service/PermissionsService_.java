/*
 * Keeps one shared PermissionsService for the process, built on the first getInstance_ call from
 * the application context.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PermissionsService_
    extends PermissionsService
{

    private Context context_;
    private static PermissionsService_ instance_;

    private PermissionsService_(Context context) {
        context_ = context;
    }

    public static PermissionsService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PermissionsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * rootContext is set before initialize() runs, so initialize can use the application context.
     */
    private void init_() {
        rootContext = context_;
        initialize();
    }

}
