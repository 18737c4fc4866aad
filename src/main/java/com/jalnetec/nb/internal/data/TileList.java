package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.TileData;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "vector-tile" children of a reply, from the first-th on, at most max of them.
 */
public class TileList {
    public Vector tiles = new Vector();

    public TileList(TpsNode node, int first, int max) {
        int i = 0;
        for (Enumeration e = node.findChild("vector-tile"); e.hasMoreElements() && tiles.size() < max; i++) {
            TpsNode child = (TpsNode) e.nextElement();
            if (i >= first)
                tiles.addElement(new TileData(child));
        }
    }
}
