/*
 * Lazily created, process-wide instance that holds the application context, so the first caller's
 * context is not kept. Later calls ignore their context and return the same object.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationFonts_
    extends ApplicationFonts
{
    private Context context_;
    private static ApplicationFonts_ instance_;

    private ApplicationFonts_(Context context) {
        context_ = context;
    }

    public static ApplicationFonts_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is active while the instance is created, so its initialization registers
            // with no view.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApplicationFonts_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }

}
