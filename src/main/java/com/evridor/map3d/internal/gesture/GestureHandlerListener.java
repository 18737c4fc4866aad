/*
 * Callbacks for the map's gesture handling, in one object. Pan, scale, rotate, tilt and
 * two-pointer tap callbacks are added to Android's GestureDetector gesture and double-tap
 * listeners, so the plain single, double and long taps arrive in the same place. A map long-click
 * listener can also be set on it.
 */
package com.evridor.map3d.internal.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evridor.map3d.MapController;

/**
 * Receives the gestures GestureHandler recognises (states 1 begin, 2 update, 3 end) and the plain taps of its
 * GestureDetector.
 */
public interface GestureHandlerListener extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    public void onPan(int state, float x, float y, float velocityX, float velocityY);

    public void onScale(int state, float scale, float velocity, float x, float y);

    public void onRotateAngle(int state, float angle, float velocity, float x, float y);

    /**
     * Tilt takes only a phase and the vertical position y, while the others report a state with x,
     * y and velocity.
     */
    public void onTiltAngle(int phase, float y);

    public boolean onTwoPointersTap(MotionEvent event);

    public boolean onTwoPointersDoubleTap(MotionEvent event);

    public void setOnMapLongClickListener(MapController.OnMapLongClickListener listener);
}
