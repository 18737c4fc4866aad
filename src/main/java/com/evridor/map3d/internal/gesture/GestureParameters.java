/*
 * A plain mutable holder with public fields and no behaviour: the gesture type and state, the
 * location and velocity in the view, the scale and rotation with their velocities, the tilt angle,
 * and the view size.
 */
package com.evridor.map3d.internal.gesture;

/**
 * One view gesture as handed to the map renderer.
 */
public class GestureParameters {
    public int gestureType;
    public int state;
    public float scale;
    public float rotationAngle;
    public float tiltAngle;
    public float locationInViewX;
    public float locationInViewY;
    public float velocityInViewX;
    public float velocityInViewY;
    public float scaleVelocity;
    public float rotationVelocity;
    public float viewSizeX;
    public float viewSizeY;
}
