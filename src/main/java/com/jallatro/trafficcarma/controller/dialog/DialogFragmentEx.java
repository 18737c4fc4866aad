/*
 * Base dialog fragment that adds dismiss and cancel listeners, a canceled flag, an optional
 * timeout that cancels the dialog, and an optional Activity that receives the back key. show and
 * dismiss commit allowing state loss, so they do not throw after the activity has saved its state.
 * cancel() is the common exit path: it stops the timer, marks the dialog canceled and runs
 * onCancel, including subclass overrides and the cancel listener. It then dismisses, which runs
 * onDismiss and the dismiss listener.
 */
package com.jallatro.trafficcarma.controller.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Timer;
import java.util.TimerTask;

public class DialogFragmentEx extends DialogFragment {
    private OnDismissListener onDismissListener;
    private OnCancelListener onCancelListener;
    private Activity onBackPressedListener;
    /**
     * Holds the pending timeout timer, or null when none is armed.
     */
    private Timer cancelTimer;

    /**
     * Reset to false in onStart and set on any cancel, so it describes the current showing.
     */
    protected boolean canceled;

    private void setCancelTimer(long timeout) {

        // Only one timeout may be pending, so a second timed show before the first is dismissed or
        // canceled throws IllegalStateException.
        if (cancelTimer != null)
            throw new IllegalStateException();

        final Timer timer = cancelTimer = new Timer();
        // java.util.Timer runs this task on its own background thread, so cancel() is posted to
        // the main thread, and runs only if this timer is still the pending one.
        cancelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (cancelTimer == timer) DialogFragmentEx.this.cancel();
                });
            }
        }, timeout);

    }

    private void stopCancelTimer() {
        if (cancelTimer != null) {
            cancelTimer.cancel();
            // purge removes the canceled task from the queue. Nulling the field makes any runnable
            // already posted skip its cancel.
            cancelTimer.purge();
            cancelTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The key listener is set on every resume, replacing any earlier one on the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // With no back listener, returning false leaves the dialog's own back handling
                    // in place.
                    if (onBackPressedListener == null) return false;

                    // Both the down and up events are consumed, but onBackPressed runs only on
                    // down, so one press calls it once.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;

                    onBackPressedListener.onBackPressed();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start begins uncanceled, so the flag reflects only this showing.
        canceled = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dialog closed before its timeout stops the timer, so its thread ends and no late
        // cancel follows.
        stopCancelTimer();
        super.onDismiss(dialog);
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        canceled = true;
        super.onCancel(dialog);
        if (onCancelListener != null) onCancelListener.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        // Every dismiss allows state loss, so closing after the activity has saved its state does
        // not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        return transaction.commitAllowingStateLoss();
    }

    public void show(FragmentManager manager, String tag, long timeout) {
        show(manager, tag);
        // The timer is armed after the show is committed. timeout is in milliseconds, as
        // java.util.Timer takes it.
        setCancelTimer(timeout);
    }

    public int show(FragmentTransaction transaction, String tag, long timeout) {
        // The commit id from the plain show is passed back unchanged.
        int result = show(transaction, tag);
        setCancelTimer(timeout);
        return result;
    }

    public void cancel() {
        if (cancelTimer != null)
            stopCancelTimer();

        canceled = true;
        // onCancel is called directly, so subclass overrides and the cancel listener run before
        // the dismiss listener.
        onCancel(getDialog());
        dismissAllowingStateLoss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Activity getOnBackPressedListener() {
        return onBackPressedListener;
    }

    public void setOnBackPressedListener(Activity onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }
}
