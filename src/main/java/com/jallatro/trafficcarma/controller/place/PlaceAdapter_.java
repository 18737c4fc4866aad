/*
 * Builds a PlaceAdapter from a Context by assigning its place service, icon service and context,
 * then running init. rebind repeats the whole setup with a new context, including init's observer
 * registration.
 */
package com.jallatro.trafficcarma.controller.place;

import android.content.Context;

import com.jallatro.trafficcarma.service.IconService_;
import com.jallatro.trafficcarma.service.PlaceService_;

public final class PlaceAdapter_
    extends PlaceAdapter {

    private Context context_;

    private PlaceAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PlaceAdapter_ getInstance_(Context context) {
        return new PlaceAdapter_(context);
    }

    private void init_() {
        placeService = PlaceService_.getInstance_(context_);
        iconService = IconService_.getInstance_(context_);
        context = context_;
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
