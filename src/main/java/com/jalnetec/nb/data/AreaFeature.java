/*
 * Builds an area record from a TpsNode by reading its name, label, priority and packed polyline
 * bytes. Calling clear afterwards releases the polyline data.
 */
package com.jalnetec.nb.data;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class AreaFeature {
    final public static int TYPE_NONE = 0;

    final public static int TYPE_INVALID = -1;

    final public static int TYPE_BUILDING = 1;

    final public static int TYPE_INTERIOR = 2;

    final public static int TYPE_WATER = 4;

    final public static int TYPE_CAMPUS = 8;

    final public static int TYPE_PARKS = 16;

    final public static int TYPE_GEOPOLITICAL = 32;

    public int type;

    public String label;

    public int priority;

    public PolylinePack polyline;

    public AreaFeature(TpsNode node) {
        // Compares the node name against six fixed names. Any other name yields TYPE_NONE, so
        // TYPE_INVALID is never assigned here.
        this.type = node.getName().equals("area-building") ? TYPE_BUILDING
                : node.getName().equals("area-interior") ? TYPE_INTERIOR : node.getName().equals("area-water") ? TYPE_WATER
                        : node.getName().equals("area-campus") ? TYPE_CAMPUS : node.getName().equals("area-parks") ? TYPE_PARKS
                                : node.getName().equals("area-geopolitical") ? TYPE_GEOPOLITICAL : TYPE_NONE;
        this.label = AttrStrings.getString(node, "label");
        // The int cast drops any fractional part of the number read.
        this.priority = (int) TypedAttrReader.getNumber(node, "priority");
        byte[] b = AttrChild.getChild(node, "polyline-pack").getAttr("value");
        this.polyline = new PolylinePack(b);
    }

    public void clear() {
        // Clears the arrays before dropping the reference. Polyline must be non-null, so clear can
        // run only once per instance.
        this.polyline.latitudes = null;
        this.polyline.longitudes = null;
        this.polyline = null;
    }
}
