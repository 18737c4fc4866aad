/*
 * Adapter subclass that stores a Context, with a new adapter built on each getInstance_ call.
 * init_ fills both service fields from that context and only then calls afterInject, which needs
 * them to register and load pairs. rebind repeats this with a new context.
 */
package com.jallatro.trafficcarma.controller.route;

import android.content.Context;

import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.service.MarketService_;

public final class KeyRouteAdapter_
    extends KeyRouteAdapter
{

    private Context context_;

    private KeyRouteAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static KeyRouteAdapter_ getInstance_(Context context) {
        return new KeyRouteAdapter_(context);
    }

    private void init_() {
        this.service = KeyRoutePairService_.getInstance_(context_);
        this.marketService = MarketService_.getInstance_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
