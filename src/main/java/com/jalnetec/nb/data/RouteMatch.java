/*
 * Holds the latest result of matching a fix to a route as a mutable record that callers overwrite
 * through setters. copyFrom moves every field at once. clear resets the record by copying from a
 * fresh instance, so the field initialisers define the empty state. isMatched and isNearSegment
 * read only the match type.
 */
package com.jalnetec.nb.data;

/**
 * A fix matched to the route: the maneuver and shape segment it lies on (-1 when none), the match
 * type (0 none, 1 and 2 on the route, 3 and 4 near it), the projected point, the distances left in
 * the segment, the maneuver and the trip, and the speeds and heading of the match.
 */
public class RouteMatch {
    /**
     * -1 marks no maneuver or segment. clear restores these values through a new instance, and
     * together with match type 0 they mean no match.
     */
    private int maneuverIndex = -1, segmentIndex = -1;
    private short matchType;
    /**
     * distance and maxInstructionDistance, like matchSpeed and headingValid, have setters but no
     * getters here, so outside these setters their values move only through copyFrom.
     */
    private double maneuverDistance, segmentRemaining, destinationDistance, distance, maxInstructionDistance;
    private double projectedLatitude, projectedLongitude, heading, roadSpeed, matchSpeed;
    private long destinationTime, time;
    private boolean headingValid, wrongWay;

    /**
     * Copying from a new RouteMatch puts the indices back to -1 rather than 0. A field added to
     * the class must also be added to copyFrom, or clear will leave that field unchanged.
     */
    public void clear() { copyFrom(new RouteMatch()); }

    /**
     * Copies m field by field, and m must not be null. Example: after copying a match of type 3,
     * isNearSegment is true and isMatched is false.
     */
    public void copyFrom(RouteMatch m) {
        maneuverIndex = m.maneuverIndex; segmentIndex = m.segmentIndex; matchType = m.matchType;
        maneuverDistance = m.maneuverDistance; segmentRemaining = m.segmentRemaining;
        destinationDistance = m.destinationDistance; distance = m.distance; maxInstructionDistance = m.maxInstructionDistance;
        projectedLatitude = m.projectedLatitude; projectedLongitude = m.projectedLongitude; heading = m.heading;
        roadSpeed = m.roadSpeed; matchSpeed = m.matchSpeed; destinationTime = m.destinationTime; time = m.time;
        headingValid = m.headingValid; wrongWay = m.wrongWay;
    }

    /** Matched onto the route itself (types 1 and 2). */
    public boolean isMatched() { return matchType == 1 || matchType == 2; }
    /** Near the route but not on it (types 3 and 4). */
    public boolean isNearSegment() { return matchType == 3 || matchType == 4; }

    public int getManeuverIndex() { return maneuverIndex; }
    public void setManeuverIndex(int i) { maneuverIndex = i; }
    public int getSegmentIndex() { return segmentIndex; }
    public void setSegmentIndex(int i) { segmentIndex = i; }
    public short getMatchType() { return matchType; }
    public void setMatchType(short type) { matchType = type; }
    public double getManeuverDistance() { return maneuverDistance; }
    public void setManeuverDistance(double d) { maneuverDistance = d; }
    public double getSegmentRemaining() { return segmentRemaining; }
    public void setSegmentRemaining(double d) { segmentRemaining = d; }
    public double getDestinationDistance() { return destinationDistance; }
    public void setDestinationDistance(double d) { destinationDistance = d; }
    public long getDestinationTime() { return destinationTime; }
    public void setDestinationTime(long t) { destinationTime = t; }
    public void setDistance(double d) { distance = d; }
    public void setMaxInstructionDistance(double d) { maxInstructionDistance = d; }
    public double getProjectedLatitude() { return projectedLatitude; }
    public void setProjectedLatitude(double lat) { projectedLatitude = lat; }
    public double getProjectedLongitude() { return projectedLongitude; }
    public void setProjectedLongitude(double lon) { projectedLongitude = lon; }
    public double getHeading() { return heading; }
    public void setHeading(double h) { heading = h; }
    public void setHeadingValid(boolean valid) { headingValid = valid; }
    public double getRoadSpeed() { return roadSpeed; }
    public void setRoadSpeed(double s) { roadSpeed = s; }
    public void setMatchSpeed(double s) { matchSpeed = s; }
    public long getTime() { return time; }
    public void setTime(long t) { time = t; }
    public boolean isWrongWay() { return wrongWay; }
    public void setWrongWay(boolean w) { wrongWay = w; }
}
