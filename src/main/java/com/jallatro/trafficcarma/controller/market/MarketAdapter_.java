/*
 * Subclass that sets up MarketAdapter from an Android Context. init_ resolves the three colors and
 * gets the market service, and only then calls afterInject, which needs both.
 */
package com.jallatro.trafficcarma.controller.market;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.MarketService_;

public final class MarketAdapter_
    extends MarketAdapter
{

    private Context context_;

    private MarketAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a new adapter on each call.
     */
    public static MarketAdapter_ getInstance_(Context context) {
        return new MarketAdapter_(context);
    }

    private void init_() {
        white = ContextCompat.getColor(context_, R.color.white);
        black = ContextCompat.getColor(context_, R.color.black);
        blue = ContextCompat.getColor(context_, R.color.blue);
        service = MarketService_.getInstance_(context_);
        afterInject();
    }

    /**
     * Swaps the context and repeats the whole setup, which also reloads the market list.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
