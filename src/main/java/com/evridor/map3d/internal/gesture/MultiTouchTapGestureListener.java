package com.evridor.map3d.internal.gesture;

import android.view.MotionEvent;

/**
 * Told of two-finger taps and double taps.
 */
public interface MultiTouchTapGestureListener {

    public boolean OnTwoFingerTap(MotionEvent event);

    public boolean OnTwoFingerDoubleTap(MotionEvent event);
}
