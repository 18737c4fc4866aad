/*
 * Factory whose getInstance_ returns a new EditKeyRoutesAdapter_ on each call and keeps the given
 * Context. rebind replaces that Context, and init_ has nothing to set up.
 */
package com.jallatro.trafficcarma.controller.route;

import android.content.Context;

public final class EditKeyRoutesAdapter_
    extends EditKeyRoutesAdapter
{

    private Context context_;

    private EditKeyRoutesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static EditKeyRoutesAdapter_ getInstance_(Context context) {
        return new EditKeyRoutesAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
