package com.evridor.common.data;

import android.graphics.Bitmap;

/**
 * This class represents a pattern difference in a route.
 * 
 */
public class PatternSegment extends SegmentAttribute {

    /**
     * Held by reference; this class neither copies nor recycles it.
     */
    private Bitmap bitmap;

    /**
     * Distance from the start of the route where the pattern begins. No unit is stated here.
     */
    private float distance;

    /**
     * Create an instance of <code>PatternSegment</code> with a certain type, bitmap image and 
     * distance from the start of the route where the pattern begins.
     * 
     * @param segType Indicating the segment type of the route.
     * @param image <code>Bitmap</code> image for the pattern information.
     * @param distance Distance from the start of the route for the segment.
     */
    public PatternSegment(int segType, Bitmap image, float distance) {
        // The segment type is kept by SegmentAttribute. The image and the distance are stored
        // without checks.
        super(segType);
        bitmap = image;
        this.distance = distance;
    }

    /**
     * Get the <code>Bitmap</code> image for the attribute of this <code>PatternSegment</code>.
     * 
     * @return The <code>Bitmap</code> for the image.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Get the distance from the start of the route.
     * 
     * @return The distance from the start of the route.
     */
    public float getDistance() {
        return distance;
    }

    /**
     * Set the distance for the segment.
     * 
     * @param distance Distance from the start of the route.
     */
    public void setBitmap(float distance) {
        this.distance = distance;
    }

    /**
     * Sets the image for the segment.
     * 
     * @param map The image for the segment.
     */
    public void setBitmap(Bitmap map) {
        // Replaces the image by reference; the previous one is not recycled here.
        this.bitmap = map;
    }
}
