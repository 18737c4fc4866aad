/*
 * Models one traffic region on a route maneuver. The location, start offset, length, trip distance
 * and maneuver are fixed when the element is read. Colour, speeds, times, freshness, type and the
 * announcement flags are set afterwards. recompute turns length and speeds into travel times,
 * which getCongestionTime compares, and the colour gives the severity that TrafficEvent reports.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * One "traffic-region" of a route maneuver: a traffic location code covering length metres from
 * start (metres after the maneuver's start). Colour and speeds come later from the flow reply.
 */
public class TrafficRegion {
    private final String location;
    private final double startOffset;
    private final double length;
    private final double distanceFromStart;
    private final int maneuver;
    /**
     * Starts green, so a region reads as not congested until a colour is set.
     */
    private String color = "G";
    private double speed;
    private double freeFlowSpeed;
    private double actualTime;
    private double freeFlowTime;
    private int freshness;
    private int type;
    private long timestamp;
    private boolean started;
    private boolean finished;

    /**
     * distanceFromStart is the trip distance where the maneuver begins. For example, 1200 with a
     * start attribute of 300 places the region at 1500 in the trip.
     */
    public TrafficRegion(TpsNode node, double distanceFromStart, int maneuver) {
        this.location = AttrStrings.getString(node, "location");
        this.startOffset = AttrDoubles.getDouble(node, "start");
        this.length = AttrDoubles.getDouble(node, "length");
        this.distanceFromStart = distanceFromStart;
        this.maneuver = maneuver;
    }

    public String getLocation() { return location; }
    public double getStartOffset() { return startOffset; }
    public double getLength() { return length; }
    public int getManeuverNumber() { return maneuver; }
    /** Trip distance at which the region begins. */
    public double getStartFromTrip() { return distanceFromStart + startOffset; }
    public double getCongestionOffset() { return getStartFromTrip(); }
    public double getEndDistance() { return getStartFromTrip() + length; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }
    public double getFreeFlowSpeed() { return freeFlowSpeed; }
    public void setFreeFlowSpeed(double freeFlowSpeed) { this.freeFlowSpeed = freeFlowSpeed; }
    /** The flow sample's time. */
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public double getActualTime() { return actualTime; }
    public void setActualTime(double actualTime) { this.actualTime = actualTime; }
    public double getFreeFlowTime() { return freeFlowTime; }
    public void setFreeFlowTime(double freeFlowTime) { this.freeFlowTime = freeFlowTime; }
    public void setFreshness(int freshness) { this.freshness = freshness; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setStarted(boolean started) { this.started = started; }
    public void setFinished(boolean finished) { this.finished = finished; }
    public boolean isAnnounced() { return started; }
    public boolean isInCongestionAnnounced() { return finished; }

    /** Travel times over the region at the current and the free-flow speed. */
    public void recompute() {
        // A zero or negative speed gives time 0 instead of dividing by zero. For example, length
        // 500 at speed 10 gives 50, and at free-flow speed 25 gives 20, so getCongestionTime
        // returns 30.
        actualTime = speed > 0 ? length / speed : 0;
        freeFlowTime = freeFlowSpeed > 0 ? length / freeFlowSpeed : 0;
    }

    /** Anything but green (G) is congestion: Y 1, R 2, other colours 3. */
    public boolean isCongested() { return getCongestionSeverity() != 0; }
    public int getCongestionSeverity() {
        // Colours are compared case-insensitively, so "y" gives 1. A null colour matches none of
        // the three and gives 3.
        return "G".equalsIgnoreCase(color) ? 0 : "Y".equalsIgnoreCase(color) ? 1 : "R".equalsIgnoreCase(color) ? 2 : 3;
    }
    /** Delay in seconds over free flow. */
    public long getCongestionTime() { return (long) Math.max(0, actualTime - freeFlowTime); }

    /**
     * Regions are equal when location, start offset and maneuver match, and length, colour and
     * speeds are ignored. hashCode uses only location and maneuver, which keeps it consistent with
     * this test.
     */
    public boolean equals(Object o) {
        return o instanceof TrafficRegion && ((TrafficRegion) o).location.equals(location)
                && ((TrafficRegion) o).startOffset == startOffset && ((TrafficRegion) o).maneuver == maneuver;
    }

    public int hashCode() { return location.hashCode() ^ maneuver; }

    public String toString() {
        // Checks finished before started, so a region with both flags set prints only "finished".
        return location + " " + color + " " + startOffset + "+" + length + (finished ? " finished" : started ? " started" : "");
    }
}
