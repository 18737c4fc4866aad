/*
 * Shows and hides one modal dialog that holds an indeterminate progress bar tinted with the app's
 * progress color. The context is injected before init() builds the dialog, so show() and hide()
 * work only after init() has run. The visible flag records what this object last asked for.
 */
package com.jallatro.trafficcarma.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jallatro.trafficcarma.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean
public class ActivitySpinner {

    private static Logger log = LoggerFactory.getLogger(ActivitySpinner.class);

    @RootContext
    Context context;

    private boolean visible;
    private Dialog dlg;

    @AfterInject
    protected void init() {
        dlg = new Dialog(context, R.style.ProgressDialog);

        // SRC_IN recolors the spinner with the progressIndicator color but keeps the drawable's
        // own shape and transparency.
        ProgressBar pb = new ProgressBar(context);
        // Change the color of the progress bar here.
        pb.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.progressIndicator), android.graphics.PorterDuff.Mode.SRC_IN);

        dlg.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dlg.setCanceledOnTouchOutside(false);
    }

    public void show(boolean cancelableOnTouch) {
        // The dialog is checked as well because a touch outside can close it, when allowed,
        // without hide() running, which leaves visible true; in that case it is shown again
        // instead of skipped.
        if (!visible || !dlg.isShowing()) {
            log.debug("Showing Activity Spinner");
            dlg.setCanceledOnTouchOutside(cancelableOnTouch);
            dlg.show();
            visible = true;
        }
    }

    public void show() {
        show(false);
    }

    public void hide() {
        if (visible) {
            log.debug("Hiding Activity Spinner");
            dlg.dismiss();
            visible = false;
        }
    }

}
