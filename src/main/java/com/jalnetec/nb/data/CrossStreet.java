package com.jalnetec.nb.data;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrStrings;

/** A "cross-street" of a route maneuver: a street crossed offset metres after the maneuver starts; text is its pronun id. */
public class CrossStreet {
    private final double offset;
    private final String text;

    public CrossStreet(TpsNode node) {
        this.offset = AttrDoubles.getDouble(node, "offset");
        this.text = AttrStrings.findString(node, "pronun");
    }

    public double getOffset() {
        return offset;
    }

    public String getText() {
        return text;
    }
}
