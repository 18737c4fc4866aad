/*
 * Groups six integers that describe how a label is drawn, along with priority bounds 1 to 7 and
 * area type codes whose values match AreaFeature's.
 */
package com.jalnetec.nb.data;

public class LabelStyle {
    public static final int PRIORITY_MAX = 7;

    public static final int PRIORITY_MIN = 1;

    public static final int TYPE_NONE = 0;

    public static final int TYPE_INVALID = -1;

    public static final int TYPE_BUILDING = 1;

    public static final int TYPE_INTERIOR = 2;

    public static final int TYPE_WATER = 4;

    public static final int TYPE_CAMPUS = 8;

    public static final int TYPE_PARKS = 16;

    public static final int TYPE_GEOPOLITICAL = 32;

    /**
     * Stored exactly as passed to the constructor; the class applies no range checks.
     */
    public int left, top, right, bottom, spacing, color;

    public LabelStyle(int left, int top, int right, int bottom, int spacing, int color) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.spacing = spacing;
        this.color = color;
    }
}
