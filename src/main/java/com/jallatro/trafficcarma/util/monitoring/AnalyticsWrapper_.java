/*
 * Lazily builds one AnalyticsWrapper bound to the application context, copies that context into
 * the inherited rootContext and runs setUp once; later calls return the same object and ignore
 * their context argument.
 */
package com.jallatro.trafficcarma.util.monitoring;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnalyticsWrapper_
    extends AnalyticsWrapper
{

    private static AnalyticsWrapper_ instance_;
    private Context context;

    private AnalyticsWrapper_(Context context) {
        this.context = context;
    }

    public static AnalyticsWrapper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is detached while init_ runs and put back
            // afterwards, so construction does not report to it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AnalyticsWrapper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        rootContext = context;
        setUp();
    }

}
