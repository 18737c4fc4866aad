package com.evridor.common.data;

/**
 * The points of one run of a route drawn in one traffic colour.
 */
public class RouteTrafficSegment {

    private Coordinates[] points;
    private ColorSegment segment;

    public RouteTrafficSegment(Coordinates[] points, ColorSegment segment) {
        this.points = points;
        this.segment = segment;
    }

    public Coordinates[] getPoints() {
        return points;
    }

    public ColorSegment getColorSegment() {
        return segment;
    }
}
