/*
 * Creates HelpDrawerListener instances with helpService obtained from HelpService_ for a context;
 * rebind replaces that context and fetches the service again.
 */
package com.jallatro.trafficcarma.controller.help;

import android.content.Context;

import com.jallatro.trafficcarma.service.HelpService_;

public final class HelpDrawerListener_
    extends HelpDrawerListener
{

    private Context context_;

    private HelpDrawerListener_(Context context) {
        context_ = context;
        init_();
    }

    public static HelpDrawerListener_ getInstance_(Context context) {
        return new HelpDrawerListener_(context);
    }

    private void init_() {
        helpService = HelpService_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
