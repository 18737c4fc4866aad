/*
 * Narrows TypedAttrReader's unsigned decoding to int and always writes exactly four bytes; the
 * aliases forward unchanged.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TpsNode;

// Signed 32-bit integer attributes, 4 bytes big-endian.
public class AttrInts {

	public static int getInt(TpsNode node, String name) {
		// The cast keeps the low 32 bits, so FF FF FF FF, decoded as 4294967295, becomes -1.
		return (int) TypedAttrReader.getLong(node, name);
	}

	public static void setInt(TpsNode node, String name, int value) {
		// The int widens with sign extension, but encode keeps only the low four bytes; -1 writes
		// FF FF FF FF.
		node.setAttr(name, TypedAttrReader.encode(value, 4));
	}

	// the other names callers use for these
	public static int get(TpsNode n, String a) { return getInt(n, a); }
	public static int getInt32(TpsNode n, String a) { return getInt(n, a); }
	public static int read(TpsNode n, String a) { return getInt(n, a); }
	public static int readInt(TpsNode n, String a) { return getInt(n, a); }
	public static void add(TpsNode n, String a, int v) { setInt(n, a, v); }
	public static void putInt32(TpsNode n, String a, int v) { setInt(n, a, v); }
	public static void putInt(TpsNode n, String a, int v) { setInt(n, a, v); }
	public static void set(TpsNode n, String a, int v) { setInt(n, a, v); }
	public static void write(TpsNode n, String a, int v) { setInt(n, a, v); }
	public static void writeInt(TpsNode n, String a, int v) { setInt(n, a, v); }
}
