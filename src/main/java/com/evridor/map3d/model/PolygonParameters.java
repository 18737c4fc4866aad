package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;

import java.util.ArrayList;
import java.util.List;

/**
 * A class represents polygon parameters
 */
public class PolygonParameters {
    /**
     * Vertices are kept in insertion order. Each coordinate(...) or coordinates(...) call appends
     * to them, and nothing here removes or replaces them.
     */
    private List<Coordinates> coordinates;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private int zOrder;
    /**
     * Defaults to false, so the polygon stays hidden unless visible(true) is called. fillColor,
     * strokeColor, strokeWidth and zOrder all default to 0.
     */
    private boolean visible;
    
    /**
     * Construct an instance of PolygonParameters
     */
    public PolygonParameters() {
        this.coordinates = new ArrayList<Coordinates>();
    }
   
    /**
     * Adds a vertex to this polygon
     * @param coordinate A {@link Coordinates} object.
     * @return This PolygonParameters object.
     */
    public PolygonParameters coordinate(Coordinates coordinate) {
        // A null argument is stored as a null vertex, since nothing is checked here.
        this.coordinates.add(coordinate);
        return this;
    }
    
    /**
     * Adds vertices to this polygon.
     * @param coordinates A List of {@link Coordinates} objects.
     * @return This PolygonParameters object.
     */
    public PolygonParameters coordinates(List<Coordinates> coordinates) {
        // Copies the element references into this list, so later changes to the caller's list do
        // not show up here. A null list throws NullPointerException.
        this.coordinates.addAll(coordinates);
        return this;
    }
    
    /**
     * Sets the fill color of polygon with one color format as #AARRGGBB.
     * @param fillColor A color in int format #AARRGGBB.
     * @return This PolygonParameters object.
     */
    public PolygonParameters fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }
    
    /**
     * Get coordinates of polygon
     * @return A list of Coordinates of polygon
     */
    public List<Coordinates> getCoordinates() {
        // Returns the live list, not a copy, so adding or removing through it changes this object.
        return coordinates;
    }
    
    /**
     * Get fill color of polygon
     * @return A color of polygon in int format
     */
    public int getFillColor() {
        return fillColor;
    }
    
    /**
     * Get stroke color of polygon
     * @return Color in int format
     */
    public int getStrokeColor() {
        return strokeColor;
    }
    
    /**
     * Get stroke width of polygon
     * @return stroke width of polygon
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }
    
    /**
     * Get z-order of polygon
     * @return z-order of polygon
     */
    public int getZOrder() {
        return zOrder;
    }
    
    /**
     * Get polygon is visible
     * @return true if polygon is visible, false otherwise
     */
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * Sets the stroke color of polygon with one color format as #AARRGGBB.
     * @param strokeColor A color in int format #AARRGGBB.
     * @return This PolygonParameters object.
     */
    public PolygonParameters strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }
    
    /**
     * Sets the stroke width in screen pixel
     * @param strokeWidth The stroke width.
     * @return This PolygonParameters object.
     */
    public PolygonParameters strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
    
    /**
     * Set visibility of polygon
     * @param visible Is visible or not
     * @return This PolygonParameters object.
     */
    public PolygonParameters visible(boolean visible) {
        this.visible = visible;
        return this;
    }
    
    /**
     * Set z-order of polygon
     * @param zOrder z-order of polygon
     * @return This PolygonParameters object.
     */
    public PolygonParameters zOrder(int zOrder) {
        this.zOrder = zOrder;
        return this;
    }
}
