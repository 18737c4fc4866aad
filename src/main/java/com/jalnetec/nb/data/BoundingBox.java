/*
 * Holds two corner Coordinates, given directly, copied from another box, or read from a TPS node.
 * When read from a node, the first two "point" children give top-left and then bottom-right, each
 * taken from its lat and lon attributes.
 */
package com.jalnetec.nb.data;

import com.evridor.common.data.Coordinates;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.LongAttrReader;

import java.util.Enumeration;

/**
 * A box given by its top-left and bottom-right corners ("box" element: two "point" children in
 * that order).
 */
public class BoundingBox {
    private Coordinates topLeft;
    private Coordinates bottomRight;

    public BoundingBox(Coordinates topLeft, Coordinates bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    public BoundingBox(BoundingBox that) {
        this(that.topLeft.copy(), that.bottomRight.copy());
    }

    public BoundingBox(TpsNode box) {
        Enumeration points = box.findChild("point");
        // Fewer than two point children make nextElement fail; any point after the second is
        // ignored.
        topLeft = corner((TpsNode) points.nextElement());
        bottomRight = corner((TpsNode) points.nextElement());
    }

    private static Coordinates corner(TpsNode point) {
        return new Coordinates(LongAttrReader.getDouble(point, "lat"), LongAttrReader.getDouble(point, "lon"));
    }

    public Coordinates getTopLeft() { return topLeft; }

    public Coordinates getBottomRight() { return bottomRight; }

    public String toString() {
        // For example, corners (40.5, -74.0) and (40.4, -73.9) print as "[40.5,-74.0 40.4,-73.9]".
        return "[" + topLeft.getLatitude() + "," + topLeft.getLongitude() + " " + bottomRight.getLatitude() + ","
                + bottomRight.getLongitude() + "]";
    }
}
