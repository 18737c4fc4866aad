/*
 * Callbacks for a pinch gesture; each is passed the CustomScaleGestureDetector reporting it, and
 * only onScaleEnd returns no boolean.
 */
package com.evridor.map3d.internal.gesture;

/**
 * Told of pinch gestures by CustomScaleGestureDetector.
 */
public interface CustomScaleGestureListener {

    public boolean onScale(CustomScaleGestureDetector detector);

    public boolean onScaleBegin(CustomScaleGestureDetector detector);

    public void onScaleEnd(CustomScaleGestureDetector detector);
}
