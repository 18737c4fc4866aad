package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;

/**
 * Define a circle shown in map.
 */
public interface Circle {
    /**
     * Get the center point of the circle shown in map.
     * 
     * @return
     */
    public Coordinates getCenter();

    /**
     * Get the fill color of this circle.
     * @return
     */
    public int getFillColor();

    /**
     * Get the radius of the circle.
     * @return
     */
    public float getRadius();

    /**
     * Get the stroke color of the circle.
     * @return
     */
    public int getStrokeColor();

    /**
     * Get the z order.
     * 
     * @return
     */
    public int getZOrder();

    /**
     * Check whether the radius is in meter unit! 
     * @return
     */
    public boolean isMeter();

    /**
     * Check whether this circle is visible.
     * @return
     */
    boolean isVisible();

    /**
     * Remove this circle from map.
     */
    public void remove();

    /**
     * Set center point of the circle to a new position.
     * @param newPosition New position of center.
     */
    public void setCenter(Coordinates newPosition);

    /**
     * Set the color to fill the circle.
     * @param fillColor
     */
    public void setFillColor(int fillColor);

    /**
     * Set the radius of circle.
     * 
     * @param radius   Radius to be set.
     * 
     */
    public void setRadius(float radius);

    /**
     * Set the color to draw circle border.
     * @param strokeColor
     */
    public void setStrokeColor(int strokeColor);

    /**
     * Make the circle visible or not.
     * @param visible
     */
    public void setVisible(boolean visible);

    /**
     * Set the z order of circle.
     * @param newZOrder
     */
    public void setZOrder(int newZOrder);
}
