/*
 * Adapter subclass that stores a Context. getInstance_ builds a new adapter on each call, and
 * rebind replaces the stored context; there are no fields to fill.
 */
package com.jallatro.trafficcarma.controller.route;

import android.content.Context;

public final class EditMyRoutesAdapter_
    extends EditMyRoutesAdapter
{

    private Context context_;

    private EditMyRoutesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static EditMyRoutesAdapter_ getInstance_(Context context) {
        return new EditMyRoutesAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() { }
}
