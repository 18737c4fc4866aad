package com.evridor.map3d.internal.gesture;

/**
 * Told of one-finger pans (state 1 begin, 2 move, 3 end) and of the gesture that unlocks a locked position.
 */
public interface PanGestureListener {

    public boolean onPan(int state, float x, float y, float velocityX, float velocityY);

    public void onUnlock();
}
