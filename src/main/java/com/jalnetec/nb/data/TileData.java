package com.jalnetec.nb.data;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrInts;

/**
 * One "vector-tile" of a reply: its tile coordinates (tx, ty, tz, the names the request's
 * vector-tile-descriptor uses). TileCache keeps the last use time and the flags (bit 0 pinned) and clears
 * the tiles it drops on destroy.
 */
public class TileData {
    public int x, y, z;
    public long time;
    public int flags;

    public TileData(TpsNode node) {
        x = AttrInts.getInt(node, "tx");
        y = AttrInts.getInt(node, "ty");
        z = AttrInts.getInt(node, "tz");
    }

    public void clear() {
        x = y = z = flags = 0;
        time = 0;
    }

    public String toString() {
        return x + "," + y + "," + z;
    }
}
