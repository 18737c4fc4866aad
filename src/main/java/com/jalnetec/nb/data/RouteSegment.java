package com.jalnetec.nb.data;

/**
 * Represent a segment of the route. Might be the whole route, a maneuver, or a step.
 * Include a set of data which can be used by application to display mileage, road
 * information, etc. 
 *
 */
public interface RouteSegment {

    /**
     * Congestion levels returned by getCongestion, in order of increasing severity.
     */
    public static final byte NORMAL_CONGESTION = 0;

    public static final byte MODERATE_CONGESTION = 1;

    public static final byte SEVERE_CONGESTION = 2;

    /**
     * Return the Duration of the Segment in seconds.
     * @return the Duration 
     */
    public abstract double getDuration();

    /**
     * Return the Length of the Segment in meters.
     * @return the Length in meters
     */
    public abstract double getLength();

    /**
     * Return the Speed of the Segment in meters/seconds.
     * @return the Speed in meters/seconds
     */
    public abstract double getSpeed();


    public abstract double getStartFromTrip();


    public abstract double getEndFromTrip();


    /**
     * Returns one of NORMAL_CONGESTION, MODERATE_CONGESTION or SEVERE_CONGESTION.
     */
    public abstract byte getCongestion();

    public abstract boolean isHighway();

    public abstract boolean isTollRoad();

    public abstract int getManeuverNumber();

    public abstract boolean isBeyond(double distanceIntoRoute);

}
