/*
 * Creates ToolTipController instances for a context: it loads the rounded background drawable,
 * obtains HelpService from HelpService_, sets context and then calls afterInject.
 */
package com.jallatro.trafficcarma.controller.help;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.HelpService_;

public final class ToolTipController_
    extends ToolTipController
{

    private Context context_;

    private ToolTipController_(Context context) {
        context_ = context;
        init_();
    }

    public static ToolTipController_ getInstance_(Context context) {
        return new ToolTipController_(context);
    }

    private void init_() {
        background = (ContextCompat.getDrawable(context_, R.drawable.shape_rectangle_white_rounded));
        helpService = HelpService_.getInstance_(context_);
        // context and helpService have to be set before afterInject, which inflates the layout
        // with context and registers the observer on helpService.
        context = context_;
        afterInject();
    }

    /**
     * Rebinding runs the whole init again, so afterInject inflates new views and registers the
     * same observer object on the newly obtained service.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
