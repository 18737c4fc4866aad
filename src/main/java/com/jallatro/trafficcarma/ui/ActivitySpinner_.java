package com.jallatro.trafficcarma.ui;

import android.content.Context;

public final class ActivitySpinner_
    extends ActivitySpinner
{
    private Context context_;

    /**
     * Every getInstance_ call builds a new instance; nothing is cached here.
     */
    private ActivitySpinner_(Context context) {
        context_ = context;
        init_();
    }

    public static ActivitySpinner_ getInstance_(Context context) {
        return new ActivitySpinner_(context);
    }

    private void init_() {
        context = context_;
        init();
    }

    /**
     * Reruns init(), so a new dialog replaces the old one for later calls; a showing old one is
     * dismissed first.
     */
    public void rebind(Context context) {
        hide();
        context_ = context;
        init_();
    }

}
