package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;

/**
 * Camera parameters.
 */
public class CameraParameters {
    /**
     * Invalid tilt angle value.
     */
    public static final float INVALID_TILT_VALUE = -999.0f;

    /**
     * Invalid heading value.
     */
    public static final float INVALID_HEADING_VALUE = -999.0f;

    /**
     * All invalid markers share -999. That value is below 0, so the negative-value checks map the
     * markers to themselves.
     */
    public static final float INVALID_ZOOMLEVEL_VALUE = -999.0f;

    /**
     * These are double constants built from a float literal; -999.0f is exact, so the value is
     * -999.0.
     */
    public static final double INVALID_LATITUED = -999.0f;

    public static final double INVALID_LONGTITUED = -999.0f;

    private Coordinates position;
    private float zoomLevel;
    private float tiltAngle;
    private float headingAngle;

    /**
     * Constructor of <code>CameraParameters</code>.
     * 
     * @param position Position of the camera
     * @param zoomLevel Zoom level of map view. Negative values are stored as invalid.
     * @param tiltAngle Tilt angle. Negative values are stored as invalid.
     * @param headingAngle Heading angle. -999.0f for invalid value.
     */
    public CameraParameters(Coordinates position,
            float zoomLevel,
            float tiltAngle,
            float headingAngle) {
        // Correct invalid value
        if (zoomLevel < 0) {
            // Any negative zoom, not only -999, ends up as INVALID_ZOOMLEVEL_VALUE; 0 is kept.
            zoomLevel = INVALID_ZOOMLEVEL_VALUE;
        }

        if (tiltAngle < 0) {
            tiltAngle = INVALID_TILT_VALUE;
        }

        this.position = position;
        this.zoomLevel = zoomLevel;
        this.tiltAngle = tiltAngle;
        // Heading is stored as given; negative headings are not replaced.
        this.headingAngle = headingAngle;
    }

    /**
     * Constructor of <code>CameraParameters</code>.
     * 
     * @param position Position of the camera
     */
    public CameraParameters(Coordinates position) {
        // Zoom, tilt and heading all start as invalid markers.
        this(position, INVALID_ZOOMLEVEL_VALUE, INVALID_TILT_VALUE, INVALID_HEADING_VALUE);
    }

    public float getHeadingAngle() {
        return headingAngle;
    }

    public Coordinates getPosition() {
        return position;
    }

    public float getTiltAngle() {
        return tiltAngle;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Set camera's heading angle.
     * 
     * @param headingAngle The camera's heading angle, in degrees.
     * @return Return the modified model, can use method chain.
     */
    public CameraParameters setHeadingAngle(float headingAngle) {
        // Unchecked, unlike the tilt and zoom setters.
        this.headingAngle = headingAngle;
        return this;
    }

    /**
     * Set the position of camera.
     * 
     * @param pos The target position to reset.
     * @return Return the modified model object, can use method chain.
     */
    public CameraParameters setPosition(Coordinates pos) {
        // There is no null check on position.
        this.position = pos;
        return this;
    }

    /**
     * Set tilt angle. Negative values are stored as invalid.
     * 
     * @param tiltAngle
     * @return
     */
    public CameraParameters setTiltAngle(float tiltAngle) {
        if (tiltAngle < 0) {
            tiltAngle = INVALID_TILT_VALUE;
        }

        this.tiltAngle = tiltAngle;
        return this;
    }

    /**
     * Set zoom level of map view. Negative values are stored as invalid.
     * 
     * @param zoomLevel The zoom level to be set.
     * @return Return the modified model, can use method chain.
     */
    public CameraParameters setZoomLevel(float zoomLevel) {
        if (zoomLevel < 0) {
            zoomLevel = INVALID_ZOOMLEVEL_VALUE;
        }

        this.zoomLevel = zoomLevel;
        return this;
    }
}
