/*
 * Reads how a map is placed from a TpsNode: a position from the first point child, a VectorMap
 * from the first vector-map child, and a scale and rotation.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;

public class MapPlacement {
	public com.jalnetec.nb.data.GeoPoint2 position;
	public VectorMap vectorMap;
	public double scale;
	public double rotation;
	
	public MapPlacement(TpsNode el) {
		if (el != null) {
			position = new com.jalnetec.nb.data.GeoPoint2(AttrChild.getFirstChild(el, "point"));
			vectorMap = new VectorMap(AttrChild.getFirstChild(el, "vector-map"));
			scale = AttrDoubles.getDouble(el, "scale");
			rotation = AttrDoubles.getDouble(el, "rotation");
		} else {
			// A null node gives no position or map and zero scale and rotation.
			position = null;
			vectorMap = null;
			scale = 0;
			rotation = 0;
		}
	}
}
