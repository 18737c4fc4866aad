package com.evridor.common.data;

/**
 * A polyline run drawn in one colour.
 */
public class ColorSegment extends SegmentAttribute {

    public enum COLORS { GREEN, YELLOW, RED }

    private int color;

    public ColorSegment(int endPointIndex, int color) {
        super(endPointIndex);
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
