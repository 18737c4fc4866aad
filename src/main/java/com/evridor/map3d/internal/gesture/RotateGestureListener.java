package com.evridor.map3d.internal.gesture;

/**
 * Told of two-finger rotations (state 1 begin, 2 update, 3 end).
 */
public interface RotateGestureListener {

    public boolean onRotate(int state, float angle, float velocity, float x, float y);

    public void onUnlock();
}
