/*
 * Reads and writes real-number attributes as raw IEEE bit patterns over TypedAttrReader's
 * big-endian codec, choosing float or double bits by the stored length. Writing always produces
 * eight bytes, so a value read from four bytes and written back grows to eight.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TPSValueError;
import com.jalnetec.tps.TpsNode;

// Real-number attributes: written as 8-byte IEEE doubles, big-endian; readers also take 4-byte
// floats.
public class LongAttrReader {

	static double decode(String name, byte[] value) {
		// Four bytes are float bits widened exactly to double; e.g. 3F 80 00 00 reads as 1.0.
		if (value.length == 4)
			return Float.intBitsToFloat((int) TypedAttrReader.decode(name, value));
		// Any length other than 4 or 8, empty included, is rejected with a TPSValueError naming
		// the attribute and its byte count.
		if (value.length != 8)
			throw new TPSValueError(name + ": " + value.length + " bytes");
		return Double.longBitsToDouble(TypedAttrReader.decode(name, value));
	}

	public static double getDouble(TpsNode node, String name) {
		return decode(name, node.getAttr(name));
	}

	public static void setDouble(TpsNode node, String name, double value) {
		node.setAttr(name, TypedAttrReader.encode(Double.doubleToLongBits(value), 8));
	}

	// the other names callers use for these
	public static double get(TpsNode n, String a) { return getDouble(n, a); }
	public static double getValue(TpsNode n, String a) { return getDouble(n, a); }
	public static double read(TpsNode n, String a) { return getDouble(n, a); }
	public static double readDouble(TpsNode n, String a) { return getDouble(n, a); }
	/**
	 * readLong here decodes a real number, unlike getLong below, which reads an unsigned integer.
	 */
	public static double readLong(TpsNode n, String a) { return getDouble(n, a); }
	public static double readValue(TpsNode n, String a) { return getDouble(n, a); }
	public static void add(TpsNode n, String a, double v) { setDouble(n, a, v); }
	public static void put(TpsNode n, String a, double v) { setDouble(n, a, v); }
	public static void putDouble(TpsNode n, String a, double v) { setDouble(n, a, v); }
	public static void set(TpsNode n, String a, double v) { setDouble(n, a, v); }
	public static void setValue(TpsNode n, String a, double v) { setDouble(n, a, v); }
	public static void writeAttr(TpsNode n, String a, double v) { setDouble(n, a, v); }
	public static void writeDouble(TpsNode n, String a, double v) { setDouble(n, a, v); }
	// integer attributes read and written under this name
	public static long getLong(TpsNode n, String a) { return TypedAttrReader.getLong(n, a); }
	public static void setLong(TpsNode n, String a, long v) { TypedAttrReader.setLong(n, a, v); }
}
