package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;

import java.util.List;

/**
 * Define a polygon shown in map..
 */
public interface Polygon {

    /**
     * Get the point coordinates of the Polygon.
     * 
     * @return  the point set defined.
     */
    public List<Coordinates> getCoordinates();

    /**
     * Get the fill color of this polygon.
     * 
     * @return the fill color.
     */
    public int getFillColor();

    /**
     * Get the stroke color of the polygon.
     * 
     * @return
     */
    public int getStrokeColor();

    /**
     * Get the stroke width.
     * 
     * @return the stroke width.
     */
    public float getStrokeWidth();

    /**
     * Get the z order of the polygon.
     * 
     * @return the z order of this polygon.
     */
    public int getZOrder();

    /**
     * Check whether this polygon is visible.
     * 
     * @return true if visible; otherwise false.
     */
    boolean isVisible();

    /**
     * Remove this polygon from map.
     */
    public void remove();

    /**
     * Set the color to fill the polygon.
     * 
     * @param color
     */
    public void setFillColor(int color);

    /**
     * Set the color to draw polygon border.
     * 
     * @param color
     */
    public void setStrokeColor(int color);

    /**
     * Set the stroke width which used to draw the polygon border.
     * 
     * @param width
     */
    public void setStrokeWidth(float width);

    /**
     * Make the polygon visible or not.
     * 
     * @param visible
     */
    public void setVisible(boolean visible);

}
