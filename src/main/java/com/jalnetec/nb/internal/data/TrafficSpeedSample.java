/*
 * Holds one traffic speed reading for a location code. Location, color, speed and free-flow speed
 * are read from a TPS node's attributes, and freshness, type and timestamp come from the caller.
 * Freshness and type can be changed after construction, and they drive the text that getLabel
 * returns.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.DoubleAttribute;
import com.jalnetec.tps.attrio.StringAttribute;

public class TrafficSpeedSample {
    /**
     * HISTORICAL and OLD share the value 0, and NEW and REALTIME share 1. The first pair applies
     * to the type field, the second to freshness.
     */
    public static final int HISTORICAL = 0;
    public static final int NEW = 1;
    public static final int OLD = 0;
    public static final int REALTIME = 1;
    private String color;
    private double freeFlowSpeed;
    private int freshness;
    private String location;
    private double speed;
    private long timestamp;
    private int type;

    public TrafficSpeedSample(TpsNode node, int freshness, int type, long timestamp) {
        this.freshness = freshness;
        this.type = type;
        this.timestamp = timestamp;
        this.location = StringAttribute.get(node, "location");
        this.color = StringAttribute.get(node, "color");
        this.speed = DoubleAttribute.get(node, "speed");
        this.freeFlowSpeed = DoubleAttribute.get(node, "free-flow-speed");
    }

    public void setFreshness(int freshness) {
        this.freshness = freshness;
    }

    public boolean matchesLocation(String locationCode) {
        // The call is made on the stored location, so it needs that field to be non-null.
        return this.location.equals(locationCode);
    }

    public String getLabel() {
        // Only 0 counts as old or historical, and any other value reads as new or realtime. For
        // example, freshness 1 with type 0 gives "new historical ". Only the freshness and
        // historical parts end with a space.
        return new StringBuilder().append(this.freshness == 0 ? "old " : "new ").append(this.type == 0 ? "historical " : "realtime").toString();
    }

    public String getLocation() {
        return this.location;
    }

    public double getSpeed() {
        return this.speed;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists location, color, speed, free-flow speed, freshness and type, separated by single
        // spaces. The timestamp is left out.
        return new StringBuffer().append(this.location).append(' ').append(this.color).append(' ').append(this.speed).append(' ').append(this.freeFlowSpeed).append(' ').append(this.freshness).append(' ').append(this.type).toString();
    }

    public double getFreeFlowSpeed() {
        return this.freeFlowSpeed;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getColor() {
        return this.color;
    }

    public int getFreshness() {
        return this.freshness;
    }
}
