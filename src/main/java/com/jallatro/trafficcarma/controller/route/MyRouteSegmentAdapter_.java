/*
 * Each getInstance_ call creates a new adapter holding the given context; rebind swaps that
 * context, and init_ does nothing.
 */
package com.jallatro.trafficcarma.controller.route;

import android.content.Context;

public final class MyRouteSegmentAdapter_
    extends MyRouteSegmentAdapter
{

    private Context context_;

    private MyRouteSegmentAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MyRouteSegmentAdapter_ getInstance_(Context context) {
        return new MyRouteSegmentAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
