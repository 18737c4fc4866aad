package com.jalnetec.nb.navigation.internal;

import evridor.sdk.RoutePoint;

/**
 * Holds values that are set only by the constructor. There are no setters, so an instance does not
 * change after it is built. The RoutePoint references are kept as given.
 */
public class LogBase {
    private double distance;
    private int index;
    private double offset;
    private boolean enabled;
    private RoutePoint startPoint;
    private RoutePoint endPoint;
    private int count;
    private double ratio;
    private int rank;
    private double weight;
    private boolean visible;
    private RoutePoint anchor;
    private int slot;

    public int getSlot() {
        return slot;
    }
    
    public RoutePoint getAnchor() {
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

    public RoutePoint getEndPoint() {
        return endPoint;
    }

    public RoutePoint getStartPoint() {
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
     * Stores every argument unchanged, with no checks. Null points and any numeric range are
     * accepted. Argument order matters because several neighbouring parameters share a type.
     */
    public LogBase(double distance, int index, double offset, boolean enabled,
            RoutePoint startPoint, RoutePoint endPoint, int count,
            double ratio, int rank, double weight, boolean visible,
            RoutePoint anchor, int slot) {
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
