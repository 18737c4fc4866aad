/*
 * Builds a PlacesAdapter from a Context: loads the page titles, divider size and divider drawable,
 * creates both child adapters, assigns the context, and then calls onPostInject, which needs all
 * of these fields set. rebind reruns the same setup on the existing RecyclerViews, so each call
 * adds new decorations and creates new child adapters.
 */
package com.jallatro.trafficcarma.controller.place;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;

public final class PlacesAdapter_
    extends PlacesAdapter {

    private Context context_;

    private PlacesAdapter_(Context context) {
        // The superclass constructor creates the two RecyclerViews that onPostInject configures.
        super(context);
        context_ = context;
        init_();
    }

    public static PlacesAdapter_ getInstance_(Context context) {
        return new PlacesAdapter_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        myPlacesTitle = resources_.getString(R.string.label_myplaces);
        recentPlacesTitle = resources_.getString(R.string.label_recent_places_title);
        myPlacesDivider = resources_.getDimensionPixelSize(R.dimen.placeDividerSize);
        recentPlacesDivider = ContextCompat.getDrawable(context_, R.drawable.divider_recent_places);
        myPlacesAdapter = PlaceAdapter_.getInstance_(context_);
        recentPlacesAdapter = RecentPlaceAdapter_.getInstance_(context_);
        context = context_;
        onPostInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
