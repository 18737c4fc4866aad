package com.jalnetec.nb.data;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrDoubles;

/** A "cross-street" of a route maneuver: a street crossed offset metres after the maneuver starts. */
public class CrossStreet {
    private final double offset;

    public CrossStreet(TpsNode node) {
        this.offset = AttrDoubles.getDouble(node, "offset");
    }

    public double getOffset() {
        return offset;
    }
}
