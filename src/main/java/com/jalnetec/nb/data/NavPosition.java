package com.jalnetec.nb.data;

/**
 * A navigation position: the point (x, y), speed, acceleration and heading, where it lies on the route
 * (step and point index, on-route and projected flags) and, for the navigation log, the raw fix and
 * its match.
 */
public class NavPosition implements NavUpdatePosition {
    private double x, y;
    private double heading, speed, acceleration;
    private int stepIndex, pointIndex;
    private boolean projected, onRoute;
    private int positionTime, positionStatus;
    private double rawLatitude, rawLongitude, rawHeading, rawSpeed;
    private double matchedLatitude, matchedLongitude, matchedHeading, matchedSpeed;
    private double distanceFromRoute, distanceAlongRoute;
    private long segmentId, time;
    private short matchType;

    public NavPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    // NavUpdatePosition (the QA log's position-update record): the point, its own time, projected = extrapolated
    public long getUpdateTime() { return time; }
    public double getProjectedLatitude() { return x; }
    public double getProjectedLongitude() { return y; }
    public boolean isExtrapolated() { return projected; }
    public int getSegmentIndex() { return pointIndex; }
    public int getManeuverIndex() { return stepIndex; }

    public double getX() { return x; }
    public double getY() { return y; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public double getHeading() { return heading; }
    public void setHeading(double heading) { this.heading = heading; }
    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }
    public double getAcceleration() { return acceleration; }
    public int getStepIndex() { return stepIndex; }
    public void setStepIndex(int stepIndex) { this.stepIndex = stepIndex; }
    public int getPointIndex() { return pointIndex; }
    public void setPointIndex(int pointIndex) { this.pointIndex = pointIndex; }
    public void setProjected(boolean projected) { this.projected = projected; }
    public boolean isOnRoute() { return onRoute; }
    public void setOnRoute(boolean onRoute) { this.onRoute = onRoute; }
    public int getPositionTime() { return positionTime; }
    public void setPositionTime(int positionTime) { this.positionTime = positionTime; }
    /** Made from a fix (the extrapolator stamps each point with its fix's time). */
    public boolean isValid() { return positionTime != 0; }
    public int getPositionStatus() { return positionStatus; }
    public double getRawLatitude() { return rawLatitude; }
    public double getRawLongitude() { return rawLongitude; }
    public double getRawHeading() { return rawHeading; }
    public double getRawSpeed() { return rawSpeed; }
    public double getMatchedLatitude() { return matchedLatitude; }
    public double getMatchedLongitude() { return matchedLongitude; }
    public double getMatchedHeading() { return matchedHeading; }
    public double getMatchedSpeed() { return matchedSpeed; }
    public double getDistanceFromRoute() { return distanceFromRoute; }
    public double getDistanceAlongRoute() { return distanceAlongRoute; }
    public void setDistanceAlongRoute(double distance) { distanceAlongRoute = distance; }
    public long getSegmentId() { return segmentId; }
    public void setSegmentId(long segmentId) { this.segmentId = segmentId; }
    public short getMatchType() { return matchType; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }

    /** An extrapolated position is due at its time: milliseconds from now until then (0 when due). */
    public long getDelay() { return Math.max(0, time - System.currentTimeMillis()); }
}
