/*
 * A Path whose moveTo, lineTo and cubicTo take coordinates in a fixed width by height viewport and
 * store them scaled and shifted into the pixel bounds set by reset(bounds). Before any
 * reset(bounds) the scale is 1 and the offset is 0, so coordinates pass through unchanged. Other
 * Path methods are not overridden and take raw pixels.
 */
package com.jallatro.trafficcarma.ui.graphics;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * Path drawn in an SVG viewport of the given size; reset(bounds) maps that viewport onto bounds.
 */
public class SVGPath extends Path {
    private final float width;
    private final float height;
    private float scaleX = 1, scaleY = 1, left, top;

    public SVGPath(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void reset(Rect bounds) {
        // reset() clears any earlier contours before the mapping for the new bounds is set.
        reset();
        left = bounds.left;
        top = bounds.top;
        // For example, a viewport 24 wide mapped onto bounds 48 wide gives scaleX 2, so x = 12
        // lands at left + 24.
        scaleX = bounds.width() / width;
        scaleY = bounds.height() / height;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(left + x * scaleX, top + y * scaleY);
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(left + x * scaleX, top + y * scaleY);
    }

    @Override
    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        super.cubicTo(left + x1 * scaleX, top + y1 * scaleY, left + x2 * scaleX, top + y2 * scaleY, left + x3 * scaleX, top + y3 * scaleY);
    }
}
