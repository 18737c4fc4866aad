package com.evridor.map3d.internal.gesture;

/**
 * Told of two-finger vertical drags that tilt the map (phase 1 begin, 2 update, 3 end).
 */
public interface TiltGestureListener {

    public boolean onTilt(int phase, float y);
}
