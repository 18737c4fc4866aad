/*
 * Subclass that gives RecentPlaceAdapter its place and icon services from a context and then calls
 * init(). getInstance_ creates a new adapter on every call.
 */
package com.jallatro.trafficcarma.controller.place;

import android.content.Context;

import com.jallatro.trafficcarma.service.IconService_;
import com.jallatro.trafficcarma.service.PlaceService_;

public final class RecentPlaceAdapter_
    extends RecentPlaceAdapter
{

    private Context context_;

    private RecentPlaceAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static RecentPlaceAdapter_ getInstance_(Context context) {
        return new RecentPlaceAdapter_(context);
    }

    private void init_() {
        placeService = PlaceService_.getInstance_(context_);
        iconService = IconService_.getInstance_(context_);
        context = context_;
        init();
    }

    /**
     * Switches to the new context and repeats the whole setup, fetching both services again and
     * calling init() again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
