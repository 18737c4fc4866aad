package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TpsNode;

// Single-precision attributes: written as 4-byte IEEE floats, big-endian; readers also take
// 8-byte doubles.
public class AttrDoubles {

	public static float getFloat(TpsNode node, String name) {
		return (float) LongAttrReader.getDouble(node, name);
	}

	public static void setFloat(TpsNode node, String name, float value) {
		node.setAttr(name, TypedAttrReader.encode(Float.floatToIntBits(value), 4));
	}

	// the other names callers use for these
	public static float get(TpsNode n, String a) { return getFloat(n, a); }
	public static float getDistance(TpsNode n, String a) { return getFloat(n, a); }
	public static float getDouble(TpsNode n, String a) { return getFloat(n, a); }
	public static float read(TpsNode n, String a) { return getFloat(n, a); }
	public static float readDouble(TpsNode n, String a) { return getFloat(n, a); }
	public static float readFloat(TpsNode n, String a) { return getFloat(n, a); }
	public static float readNumber(TpsNode n, String a) { return getFloat(n, a); }
	public static void set(TpsNode n, String a, float v) { setFloat(n, a, v); }
	public static void write(TpsNode n, String a, float v) { setFloat(n, a, v); }
	// a double written under this name keeps its precision
	public static void setDouble(TpsNode n, String a, double v) { LongAttrReader.setDouble(n, a, v); }
}
