package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.SegmentAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents parameters of a polyline.
 * Instances of this class can be modified.
 */
public class PolylineParameters {
    private CapParameter endCap;
    private CapParameter startCap;
    private int outlineColor;
    /**
     * Held as a byte, so only widths from -128 to 127 can be stored.
     */
    private byte outlineWidth;
    private List<Coordinates> points;
    private List<SegmentAttribute> segmentAttributes;
    /**
     * Defaults to false, so the polyline is hidden unless visible(true) is called. Both caps start
     * as null, and width, outline color, outline width and zOrder start at 0.
     */
    private boolean visible;
    private float width;
    private int zOrder;
    /**
     * Used until unhighlightColor(int) replaces it. Unlike the other colors, it does not start at
     * 0.
     */
    private int unhighlightColor = 0x838B8BFF;

    /**
     * Construct an instance of PolylineParameters
     */
    public PolylineParameters() {
        points = new ArrayList<Coordinates>();
        segmentAttributes = new ArrayList<SegmentAttribute>();
    }

    /**
     * Add a vertex to this polyline.
     * @param point A point
     * @return This PolylineParameters object
     */
    public PolylineParameters addPoints(Coordinates point) {
        points.add(point);
        return this;
    }

    /**
     * Setup endcap style for polyline
     * @param endCap Style of endcap
     * @return This PolylineParameters object
     */
    public PolylineParameters endCap(CapParameter endCap) {
        this.endCap = endCap;
        return this;
    }
    
    /**
     * Gets the style of endcap
     * @return Style of endcap
     */
    public CapParameter getEndCap(){
    	return this.endCap;
    }
    
    /**
     * Get the outline color
     * @return outline color
     */
    public int getOutlineColor() {
		return outlineColor;
	}
    
    /**
     * Gets the outlineWidth.
     * @return The outlineWidth.
     */
    public byte getOutlineWidth() {
        return outlineWidth;
    }
    
    /**
     * Gets positions of of polyline.
     * @return A double array of positions.
     */
    public double[] getPoints() {
        // Flattens the vertices into pairs with latitude first: two points give an array of length
        // 4, {lat0, lon0, lat1, lon1}. An empty list gives an empty array, and a null list set
        // through setPoints throws NullPointerException here.
        double [] xy = new double[points.size() * 2];

        for (int i = 0; i < points.size(); i++) {
            xy[i * 2] = points.get(i).getLatitude();
            xy[i * 2 + 1] = points.get(i).getLongitude();
        }
        return xy;
    }
    
    /**
     * Gets the segment attributes.
     * @return The list of segment attributes.
     */    
    public List<SegmentAttribute> getSegmentAttributes() {
        // Returns the stored list itself, so changes made through it alter this object.
        return segmentAttributes;
    }
    
    /**
     * Gets the style of start cap.
     * @return The style of start cap.
     */
    public CapParameter getStartCap() {
        return startCap;
    }
    
    /**
     * Get the color of polyline when it is unhighlighted
     * @return Color of polyline when it is unhighlighted
     */
    public int getUnhighlightColor() {
        return unhighlightColor;
    }
    
    /**
     * Get width of polyline.
     * @return width of polyline
     */    
    public float getWidth() {
        return width;
    }
    
    /**
     * Get the Z-Order
     * @return Z-Order of the polyline
     */
    public int getZOrder() {
        return zOrder;
    }
    
    /**
     * Check whether polyline is visible or not
     * @return true if polyline is visible, false otherwise
     */
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * Sets the segment attributes
     * @param segmentAttributes the segment attributes
     * @return This PolylineParameters object
     */
    public PolylineParameters segmentAttributes(List<SegmentAttribute> segmentAttributes) {
        // Stores the caller's list, not a copy, so later changes to that list show through here.
        this.segmentAttributes = segmentAttributes;
        return this;
    }
    
    
    /**
     * Sets outline color
     * @param color outline color
     */
    public void setOutlineColor(int color) {
		this.outlineColor = color;
	}
    
    /**
     * Sets the outline width.
     * @param outlineWidth The OutlineWidth.
     */
	public void setOutlineWidth(byte outlineWidth) {
		this.outlineWidth = outlineWidth;
	}
    
    /**
     * Replaces the vertices of this polyline.
     * @param points
     * @return This PolylineParameters object
     */
    public PolylineParameters setPoints (List<Coordinates> points) {
        // Replaces the vertices rather than appending, and keeps the caller's list itself. Later
        // addPoints calls add to that list and fail if it cannot be modified.
        this.points = points;
        return this;
    }
    
    /**
     * Setup start cap style for polyline
     * @param startCap Style of start cap
     * @return This PolylineParameters object
     */
    public PolylineParameters startCap(CapParameter startCap) {
        this.startCap = startCap;
        return this;
    }
    
    /**
     * Sets the color of polyline when it is unhighlighted.
     * @param color The color of polyline when it is unhighlighted
     * @return This PolylineParameters object
     */
    public PolylineParameters unhighlightColor(int color) {
        this.unhighlightColor = color;
        return this;
    }
    
    /**
     * Set visible status of polyline
     * @param visible visible status
     * @return This PolylineParameters object
     */
    public PolylineParameters visible(boolean visible) {
        this.visible = visible;
        return this;
    }
    
    /**
     * Sets the width of polyline.
     * @param width Width of polyline
     * @return This PolylineParameters object
     */    
    public PolylineParameters width(float width) {
        this.width = width;
        return this;
    }
    
    /**
     * Set the Z-Order
     * @param zOrder 
     * @return This PolylineParameters object
     */
    public PolylineParameters zOrder(int zOrder) {
        this.zOrder = zOrder;
        return this;
    }
  
    /**
     * Define a cap shape
     */
    public static class CapParameter{}
    
    /**
     * Define a cap shape is arrow
     */
    public static class ArrowCapParameter extends CapParameter{
    	private int width;
    	private int length;
    	
    	public ArrowCapParameter(int width, int length){
    		this.width = width;
    		this.length = length;
    	}
    	/**
    	 * Get the length of arrow cap
    	 * @return length
    	 */
		public int getLength() {
			return length;
		}
		/**
		 * Get the width of arrow cap
		 * @return width
		 */
		public int getWidth() {
			return width;
		}
		/**
		 * Set length of arrow cap
		 * @param length
		 * @return This ArrowCapParameter object
		 */
		public ArrowCapParameter setLength(int length) {
			this.length = length;
			return this;
		}
		/**
		 * Set width of arrow cap
		 * @param width
		 * @return This ArrowCapParameter object
		 */
		public ArrowCapParameter setWidth(int width) {
			this.width = width;
			return this;
		}
    }
    
    /**
     * Define a cap shape is round
     */
    public static class RoundCapParameter extends CapParameter{
    	private int radius;
    	
    	public RoundCapParameter(int radius){
    		this.radius = radius;
    	}
    	/**
    	 * Get radius of round cap
    	 * @return Radius of round cap
    	 */
		public int getRadius() {
			return radius;
		}
		/**
		 * Set radius of round cap
		 * @return This RoundCapParameter object
		 */
		public RoundCapParameter setRadius(int radius) {
			this.radius = radius;
			return this;
		}
    }
}
