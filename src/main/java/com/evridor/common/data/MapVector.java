package com.evridor.common.data;

/**
 * This class contains all the attributes of a MapVector. A map vector is a "vector" with a
 * length and direction.
 */
public class MapVector {
    
    /**
     * Length in meters. Neither the constructor nor setLength validates it, so negative values are
     * stored as given.
     */
    private double length;

    /**
     * Direction in radians, with 0 as north and clockwise positive. It is not normalized, so
     * values outside one turn are kept as given.
     */
    private double direction;

    /**
     * Creates a <code>MapVector</code> object that with length and direction.
     * 
     * @param length in meters.
     * @param direction in radian (With 0 representing north, positive representing clockwise)
     */
    public MapVector(double length, double direction) {

        // Both values are stored without checks or conversion.
        this.length = length;
        this.direction = direction;
    }

    /**
     * Gets the Direction of this <code>MapVector</code>. (In radian -- with 0 representing north, looking at
     * screen, moving towards right top corner is clockwise and positive)
     * 
     * @return The Direction of this <code>MapVector</code>.
     * @see #setDirection(double)
     */
    public double getDirection() {
        return direction;
    }

    /**
     * Get the length in meters.
     * 
     * @return The length in meters.
     * @see #setLength(double)
     */
    public double getLength() {
        return length;
    }

    /**
     * Sets the Direction of this <code>MapVector</code>.
     * 
     * @param direction New direction for this <code>MapVector</code>.
     * @see #getDirection()
     */
    public void setDirection(double direction) {
        this.direction = direction;
    }

    /**
     * Sets the length in meters.
     * 
     * @param length New length to set in meters.
     * @see #getLength()
     */
    public void setLength(double length) {
        this.length = length;
    }
}
