package com.jalnetec.nb.data;

/**
 * A position on a route: the maneuver (route index) and the shape segment within it (step
 * index), and the distance along the route as a base plus an offset.
 */
public class RoutePosition {
    private int routeIndex = -1;
    private int stepIndex = -1;
    private double baseDistance;
    private double offsetDistance;

    public RoutePosition(int routeIndex, int stepIndex) {
        this.routeIndex = routeIndex;
        this.stepIndex = stepIndex;
    }

    public int getRouteIndex() { return routeIndex; }

    public int getStepIndex() { return stepIndex; }

    public double getBaseDistance() { return baseDistance; }

    public void setBaseDistance(double baseDistance) { this.baseDistance = baseDistance; }

    public double getOffsetDistance() { return offsetDistance; }

    public void setOffsetDistance(double offsetDistance) { this.offsetDistance = offsetDistance; }
}
