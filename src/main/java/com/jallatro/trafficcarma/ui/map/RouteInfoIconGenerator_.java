/*
 * Builds a RouteInfoIconGenerator with its strings, black color, fonts and route utilities loaded
 * from a context, then runs the base init so the styling can use them. Each getInstance_ call
 * returns a new generator, and rebind repeats the loading for another context.
 */
package com.jallatro.trafficcarma.ui.map;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ApplicationFonts_;
import com.jallatro.trafficcarma.util.RouteUtils_;

public final class RouteInfoIconGenerator_ extends RouteInfoIconGenerator {
    private Context context_;

    private RouteInfoIconGenerator_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static RouteInfoIconGenerator_ getInstance_(Context context) {
        return new RouteInfoIconGenerator_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        strFaster = resources_.getString(R.string.select_route_faster);
        strSlower = resources_.getString(R.string.select_route_slower);
        strSimilar = resources_.getString(R.string.select_route_similar);
        strMin = resources_.getString(R.string.label_min);
        black = ContextCompat.getColor(context_, R.color.black);
        applicationFonts = ApplicationFonts_.getInstance_(context_);
        routeUtils = RouteUtils_.getInstance_(context_);
        init();
    }

    /**
     * Reloads the resources and services and reapplies init, but the inflated marker views keep
     * the context given to the constructor.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
