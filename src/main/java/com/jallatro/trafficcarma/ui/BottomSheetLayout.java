/*
 * Slides itself vertically with translationY according to a BottomSheetBehavior state code: fully
 * shown, showing only its top 64 dp, or fully hidden below its own height. Each layout pass snaps
 * to the offset for the current state, while setState animates to the new offset and tells the
 * registered callbacks.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet without a CoordinatorLayout: expanded it shows all of itself, collapsed only its
 * top peek height. States and callbacks are those of BottomSheetBehavior.
 */
public class BottomSheetLayout extends FrameLayout {
    private static final int PEEK_HEIGHT_DP = 64;

    private int state = BottomSheetBehavior.STATE_COLLAPSED;
    private final List<BottomSheetBehavior.BottomSheetCallback> callbacks = new ArrayList<>();

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The offset is set again after every layout because it depends on the measured height,
        // which changes when the content does.
        setTranslationY(offsetFor(state));
    }

    /**
     * Any state other than expanded or hidden gets the collapsed offset. For example, a height of
     * 400 px at density 2 gives a 128 px peek and an offset of 272. The max keeps a sheet shorter
     * than the peek at 0.
     */
    private float offsetFor(int state) {
        if (state == BottomSheetBehavior.STATE_EXPANDED) return 0;
        if (state == BottomSheetBehavior.STATE_HIDDEN) return getHeight();
        return Math.max(0, getHeight() - PEEK_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Setting the current state again does nothing: no animation and no callbacks.
        if (this.state == state) return;
        this.state = state;
        animate().translationY(offsetFor(state)).start();
        // The loop runs over a copy, so a callback may add callbacks without breaking it. Only
        // onStateChanged is called here, never onSlide.
        for (BottomSheetBehavior.BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(this, state);
        }
    }

    public boolean isExpanded() {
        return state == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void toggle() {
        setState(isExpanded() ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
    }

    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        callbacks.add(callback);
    }
}
