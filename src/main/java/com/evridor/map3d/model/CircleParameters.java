/*
 * Mutable holder for a circle's center, radius, colors, z order, visibility and whether the radius
 * is in meters; each chained setter returns the same instance.
 */
package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;

/**
 * Parameters of a circle shown in map.
 *
 */
public class CircleParameters {
    private Coordinates center;
    private int zOrder;
    /**
     * These defaults apply only with the no-argument constructor; the other constructors overwrite
     * both colors.
     */
    private int fillColor = -1;
    private int strokeColor = 0;
    private float radius;
    private boolean meter;
    private boolean visible;

    /**
     * Starts with a new Coordinates center, radius 0, z order 0, meter false and visible false, so
     * visibility stays off until visible(true) is set.
     */
    public CircleParameters() {
        center = new Coordinates();
    }

    public CircleParameters(Coordinates center, float radius, int fillColor, int strokeColor, int zOrder,
            boolean visible) {
        // Delegates with meter set to false, so the radius is not marked as meters.
        this(center, radius, false, fillColor, strokeColor, zOrder, visible);
    }

    public CircleParameters(Coordinates center, float radius, boolean meter, int fillColor, int strokeColor,
            int zOrder, boolean visible) {
        // Stores the given center reference as is; null is not rejected.
        this.center = center;
        this.radius = radius;
        this.meter = meter;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.zOrder = zOrder;
        this.visible = visible;
    }
    
    public CircleParameters center(Coordinates center) {
        this.center = center;
        return this;
    }
    
    public CircleParameters fillColor(int newFillColor) {
        fillColor = newFillColor;
        return this;
    }
    
    public Coordinates getCenter() {
        return center;
    }
    
    public int getFillColor() {
        return fillColor;
    }

    public float getRadius() {
        return radius;
    }
    
    public int getStrokeColor() {
        return strokeColor;
    }
    
    public int getZOrder() {
        return zOrder;
    }
    
    public boolean isMeter() {
        return meter;
    }
    
    public boolean isVisible() {
        return visible;
    }

    public CircleParameters radius(float value) {
        radius = value;
        return this;
    }
    
    /**
     * Despite its set prefix, it returns this like the other chained setters.
     */
    public CircleParameters setMeter(boolean value) {
        meter = value;
        return this;
    }
    
    public CircleParameters strokeColor(int newStrokeColor) {
        strokeColor = newStrokeColor;
        return this;
    }
    
    public CircleParameters visible(boolean newVisible) {
        visible = newVisible;
        return this;
    }
    
    public CircleParameters zOrder(int newZOrder) {
        zOrder = newZOrder;
        return this;
    }
    
}
