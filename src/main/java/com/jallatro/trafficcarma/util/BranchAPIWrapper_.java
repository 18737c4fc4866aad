/*
 * Builds a new BranchAPIWrapper on every request, with the caller's own context as rootContext,
 * and runs setUp() right away.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;

public final class BranchAPIWrapper_ extends BranchAPIWrapper {
    private Context context_;

    private BranchAPIWrapper_(Context context) {
        context_ = context;
        init_();
    }

    public static BranchAPIWrapper_ getInstance_(Context context) {
        return new BranchAPIWrapper_(context);
    }

    private void init_() {
        rootContext = context_;
        setUp();
    }

    /**
     * Replaces the context and runs setUp() again on the same instance.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
