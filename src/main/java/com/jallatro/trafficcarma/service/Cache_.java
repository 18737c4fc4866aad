/*
 * Concrete Cache that wires its dependencies by hand. getInstance_ returns a new, unshared
 * instance on each call. init_ assigns analytics, properties, auth service and context from the
 * given Context, then runs afterInject to bind the application reference.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import java.io.Serializable;

public final class Cache_<T extends Serializable>
    extends Cache<T>
{

    private Context context_;

    private Cache_(Context context) {
        context_ = context;
        init_();
    }

    public static <T extends Serializable> Cache_<T> getInstance_(Context context) {
        return new Cache_<T>(context);
    }

    private void init_() {
        analytics = AnalyticsWrapper_.getInstance_(context_);
        properties = ApplicationProperties_.getInstance_(context_);
        authService = AuthService_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    /**
     * Repeats the same wiring and afterInject against the new context, replacing every injected
     * dependency.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
