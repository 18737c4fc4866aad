/*
 * Popup that reports the delay has grown by delayedBy and offers a new route or continuing. A
 * 30-second countdown cancels the dialog when it runs out. The message and countdown start once
 * the views are bound, and each button and the view's destruction stop the countdown.
 */
package com.jallatro.trafficcarma.controller.dialog;

import android.os.CountDownTimer;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ApplicationTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.dialog_delay_increase)
public class DelayIncreaseDialogFragment extends PopupDialogFragment {
    /**
     * COUNTDOWN and COUNTDOWN_TICK are in milliseconds: 30 seconds in all, with one update per
     * second.
     */
    private static final int COUNTDOWN = 30000;
    private static final int COUNTDOWN_TICK = 1000;

    @StringRes(R.string.increased_delay_message)
    String messageHtml;

    @StringRes(R.string.increased_delay_actions)
    String actionsHtml;

    @ViewById
    ApplicationTextView countdown;

    @ViewById
    ApplicationTextView message;

    @ViewById
    ApplicationTextView actions;

    float delayedBy;

    CountDownTimer countDownTimer = new CountDownTimer(COUNTDOWN, COUNTDOWN_TICK) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The null check covers ticks that arrive while no view is bound. Integer division
            // shows whole seconds, so 12400 ms left displays 12.
            if (DelayIncreaseDialogFragment.this.countdown != null)
                DelayIncreaseDialogFragment.this.countdown.setText(
                    Long.toString(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Running out is handled as a cancel, the same as Continue.
            DelayIncreaseDialogFragment.this.cancel();
        }
    };

    @AfterViews
    protected void afterViews() {
        // delayedBy is cut to an int for the message, so 7.9 shows as 7. It must be set before the
        // views are created, since it is read only here.
        message.setHtml(String.format(messageHtml, (int)delayedBy));
        actions.setHtml(actionsHtml);
        // The countdown restarts each time the views are bound.
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // However the dialog closes, the countdown must not outlive its view.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Click
    protected void newRouteButton() {
        // New route closes through dismiss, while Continue and the timeout close through cancel;
        // that is how a caller can tell them apart.
        countDownTimer.cancel();
        dismiss();
    }

    @Click
    protected void continueButton() {
        countDownTimer.cancel();
        cancel();
    }

    public float getDelayedBy() {
        return delayedBy;
    }

    public void setDelayedBy(float delayedBy) {
        this.delayedBy = delayedBy;
    }

}
