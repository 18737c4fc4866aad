/*
 * A value holder for one region along a route: distances and offsets, an index, counts, a rank, a
 * weight, a ratio, two flags, a slot and three Maneuver references. Nothing in it computes or
 * checks anything. Each getter returns what the constructor received.
 */
package com.jalnetec.nb.navigation.internal;

import evridor.sdk.Maneuver;

/**
 * Holds values that are set only by the constructor. There are no setters, so an instance does not
 * change after it is built. The Maneuver references are kept as given.
 */
public class RegionSnapshot {
    /**
     * The fields are not final but have no writer besides the constructor.
     */
    private double distance;
    private int index;
    private double offset;
    private boolean enabled;
    private Maneuver startPoint;
    private Maneuver endPoint;
    private int count;
    private double ratio;
    private int rank;
    private double weight;
    private boolean visible;
    private Maneuver anchor;
    private int slot;

    public int getSlot() {
        return slot;
    }
    
    public Maneuver getAnchor() {
        return anchor;
    }
    
    public boolean isVisible() {
        return visible;
    }

    public double getWeight() {
        return weight;
    }

    public int getRank() {
        return rank;
    }

    public double getRatio() {
        return ratio;
    }

    public int getCount() {
        return count;
    }

    public Maneuver getEndPoint() {
        return endPoint;
    }

    public Maneuver getStartPoint() {
        return startPoint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public double getOffset() {
        return offset;
    }

    public int getIndex() {
        return index;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * The arguments are stored in the order the fields are declared. Several neighbours share a
     * type (distance and offset are both double; count and rank are both int), so swapping them
     * compiles without error and silently mixes the values.
     */
    public RegionSnapshot(double distance, int index, double offset, boolean enabled,
            Maneuver startPoint, Maneuver endPoint, int count,
            double ratio, int rank, double weight, boolean visible,
            Maneuver anchor, int slot) {
        this.distance = distance;
        this.index = index;
        this.offset = offset;
        this.enabled = enabled;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.count = count;
        this.ratio = ratio;
        this.rank = rank;
        this.weight = weight;
        this.visible = visible;
        this.anchor = anchor;
        this.slot = slot;
    }

}
