package com.evridor.common.data;

/**
 * One run of a polyline, ending at the point index given.
 */
public class SegmentAttribute {

    private int endPointIndex;

    public SegmentAttribute(int endPointIndex) {
        this.endPointIndex = endPointIndex;
    }

    public int getEndPointIndex() {
        return endPointIndex;
    }
}
