/*
 * Base view for popups stacked in a BottomPopupLayout. setContainer links a popup to its layout
 * and forwards sheet state changes to onContainerStateChanged. The protected helpers do nothing,
 * or return -1, until that link exists. setTimedClose arms a one-shot countdown whose expiry calls
 * close, which asks the layout to remove this popup.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BottomPopup extends FrameLayout {
    /**
     * Delay before a timed close fires: 20000 ms, that is 20 seconds.
     */
    private static final long TIMED_CLOSE_INTERVAL = 20000;

    private Timer timer;
    private BottomPopupLayout bottomPopupLayout;

    /**
     * The layout calls this with true on the top popup when more than two children are stacked,
     * and with false as a removal begins.
     */
    abstract void showPopupStack(boolean on);

    public BottomPopup(Context context) {
        super(context);
    }

    public BottomPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Cancels and drops any pending countdown. Setting the field to null lets close and
     * setTimedClose call this repeatedly.
     */
    private void killCloseTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void setTimedClose(boolean start) {
        killCloseTimer();
        if (start) {
            // Daemon timer, so a pending countdown does not keep the process alive.
            timer = new Timer("BottomPopupCloseTimer", true);
            // A TimerTask runs once, so each countdown gets its own.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer's thread, so close is posted to the view's
                    // message queue rather than touching views directly.
                    post(() -> close());
                }
            }, TIMED_CLOSE_INTERVAL);
        }
    }

    /**
     * The layout decides by popup type what else to update. The countdown is then stopped, so a
     * manual close leaves none pending.
     */
    protected void close() {
        if (bottomPopupLayout == null) return;
        bottomPopupLayout.requestClose(this);
        killCloseTimer();
    }

    public void setContainer(BottomPopupLayout bottomPopupLayout) {
        this.bottomPopupLayout = bottomPopupLayout;
        // Only state changes are forwarded; slide offsets are ignored.
        bottomPopupLayout.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                onContainerStateChanged(newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    protected void setContainerState(int state) {
        if (bottomPopupLayout == null) return;
        bottomPopupLayout.setState(state);
    }

    protected int getContainerState() {
        if (bottomPopupLayout == null) return -1;
        return bottomPopupLayout.getState();
    }

    protected void toggleContainerState() {
        if (bottomPopupLayout == null) return;
        bottomPopupLayout.toggle();
    }

    protected BottomPopupLayout getContainer() {
        return bottomPopupLayout;
    }

    protected void onContainerStateChanged(int state) {

    }
}
