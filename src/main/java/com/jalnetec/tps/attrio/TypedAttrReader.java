/*
 * Holds the big-endian byte codec that the other attribute readers build on: decode folds up to
 * eight bytes into a long, and encode spreads a long over a fixed length. getLong and setLong
 * apply them to a node's attribute, and each alias forwards to one of those two.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TPSValueError;
import com.jalnetec.tps.TpsNode;

// Unsigned integer attributes: big-endian, 4 bytes when the value fits 32 bits, else 8. Readers
// take any length up to 8 bytes.
public class TypedAttrReader {

	static long decode(String name, byte[] value) {
		// More than eight bytes would overflow a long, so such values are refused.
		if (value.length > 8)
			throw new TPSValueError(name + ": " + value.length + " bytes");
		long result = 0;
		// Each byte shifts in unsigned; e.g. 01 02 gives 258, an empty value gives 0, and eight
		// bytes with the top bit set give a negative long.
		for (int i = 0; i < value.length; i++)
			result = (result << 8) | (value[i] & 0xff);
		return result;
	}

	static byte[] encode(long value, int length) {
		byte[] result = new byte[length];
		// Fills from the last byte back with an unsigned shift, keeping only the low length bytes;
		// e.g. 258 over four bytes gives 00 00 01 02.
		for (int i = length - 1; i >= 0; i--, value >>>= 8)
			result[i] = (byte) value;
		return result;
	}

	public static long getLong(TpsNode node, String name) {
		return decode(name, node.getAttr(name));
	}

	public static void setLong(TpsNode node, String name, long value) {
		// Negative values have their high bits set and so take eight bytes; e.g. 5 writes four
		// bytes, 1L<<32 and -1 write eight, and -1 reads back as -1.
		node.setAttr(name, encode(value, (value >>> 32) == 0 ? 4 : 8));
	}

	// the other names callers use for these
	public static long getInt(TpsNode n, String a) { return getLong(n, a); }
	/**
	 * These readers return the value unsigned: a four-byte FF FF FF FF gives 4294967295 here,
	 * where AttrInts.getInt gives -1.
	 */
	public static long getInteger(TpsNode n, String a) { return getLong(n, a); }
	public static long getNumber(TpsNode n, String a) { return getLong(n, a); }
	public static long getUint(TpsNode n, String a) { return getLong(n, a); }
	public static long getUint32(TpsNode n, String a) { return getLong(n, a); }
	public static long getValue(TpsNode n, String a) { return getLong(n, a); }
	public static long get(TpsNode n, String a) { return getLong(n, a); }
	public static long o(TpsNode n, String a) { return getLong(n, a); }
	public static long read(TpsNode n, String a) { return getLong(n, a); }
	public static long readIntAttr(TpsNode n, String a) { return getLong(n, a); }
	public static long readLong(TpsNode n, String a) { return getLong(n, a); }
	public static long readNumber(TpsNode n, String a) { return getLong(n, a); }
	public static long readTyped(TpsNode n, String a) { return getLong(n, a); }
	public static long readUint32(TpsNode n, String a) { return getLong(n, a); }
	public static void a(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void add(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void addLong(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void put(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void putLong(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void putUint32(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void setInt(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void set(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void setIntAttr(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void setLongAttr(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void setNumber(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void setTyped(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void setUint(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void setValue(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void write(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void writeAttr(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void writeInt(TpsNode n, String a, long v) { setLong(n, a, v); }
	public static void writeLong(TpsNode n, String a, long v) { setLong(n, a, v); }
}
