/*
 * Builds the list of a turn map's road segments and area features by wrapping each child node
 * whose name has a matching prefix.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.AreaFeature;
import com.jalnetec.nb.data.RoadSegment;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The features of a turn map ("vector-map"): roads ("road-*" children) and areas ("area-*").
 */
public class VectorMap {
    public Vector elements = new Vector();

    public VectorMap(TpsNode node) {
        // A null node leaves the list empty rather than failing.
        if (node == null) return;
        for (Enumeration e = node.getChildren(); e.hasMoreElements();) {
            TpsNode child = (TpsNode) e.nextElement();
            // Children with neither prefix are skipped.
            if (child.getName().startsWith("road-")) elements.addElement(new RoadSegment(child));
            else if (child.getName().startsWith("area-")) elements.addElement(new AreaFeature(child));
        }
    }
}
