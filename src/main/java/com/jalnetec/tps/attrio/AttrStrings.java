/*
 * Converts between attribute bytes and Java strings in UTF-8, and passes raw bytes through.
 * Required readers call getAttr directly and let a missing attribute throw; the optional ones go
 * through find, which turns that one exception into null. Writers skip null values, and every
 * alias forwards to one of these methods unchanged.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TPSAttributeNotFound;
import com.jalnetec.tps.TpsNode;

import java.nio.charset.StandardCharsets;

// String attributes (UTF-8) and raw byte attributes. Plain readers throw TPSAttributeNotFound for
// a missing attribute; optional readers give null (or the default) instead.
public class AttrStrings {

	/**
	 * Only TPSAttributeNotFound is caught; any other failure from getAttr still propagates.
	 */
	static byte[] find(TpsNode node, String name) {
		try {
			return node.getAttr(name);
		} catch (TPSAttributeNotFound e) {
			return null;
		}
	}

	public static byte[] getBytes(TpsNode node, String name) {
		// Returns whatever array getAttr gives, with no decoding.
		return node.getAttr(name);
	}

	public static void setBytes(TpsNode node, String name, byte[] value) {
		node.setAttr(name, value);
	}

	public static String getString(TpsNode node, String name) {
		// Malformed UTF-8 sequences decode to the replacement character instead of failing.
		return new String(node.getAttr(name), StandardCharsets.UTF_8);
	}

	public static String read(TpsNode node, String name, String defaultValue) {
		byte[] value = find(node, name);
		// An attribute that is present but empty gives "", not the default; only absence selects
		// defaultValue.
		return value == null ? defaultValue : new String(value, StandardCharsets.UTF_8);
	}

	public static String getOptionalString(TpsNode node, String name) {
		return read(node, name, null);
	}

	// a null value (e.g. RouteOptions2's "no pronunciation style") writes no attribute
	public static void setString(TpsNode node, String name, String value) {
		// Because null writes nothing, an earlier value under the same name is left in place
		// rather than cleared.
		if (value != null)
			node.setAttr(name, value.getBytes(StandardCharsets.UTF_8));
	}

	// the other names callers use for these
	public static byte[] getRawBytes(TpsNode n, String a) { return getBytes(n, a); }
	/**
	 * readOptionalString and findString are the only aliases that give null for a missing
	 * attribute; the readers after them throw.
	 */
	public static String readOptionalString(TpsNode n, String a) { return read(n, a, null); }
	public static String findString(TpsNode n, String a) { return read(n, a, null); }
	public static String get(TpsNode n, String a) { return getString(n, a); }
	public static String getAttr(TpsNode n, String a) { return getString(n, a); }
	public static String getAttrText(TpsNode n, String a) { return getString(n, a); }
	public static String getAttribute(TpsNode n, String a) { return getString(n, a); }
	public static String getAttributeString(TpsNode n, String a) { return getString(n, a); }
	public static String getAttributeValue(TpsNode n, String a) { return getString(n, a); }
	public static String getRawString(TpsNode n, String a) { return getString(n, a); }
	public static String getRequiredAttr(TpsNode n, String a) { return getString(n, a); }
	public static String getRequiredString(TpsNode n, String a) { return getString(n, a); }
	public static String getRequired(TpsNode n, String a) { return getString(n, a); }
	public static String getStringAttr(TpsNode n, String a) { return getString(n, a); }
	public static String getStringValue(TpsNode n, String a) { return getString(n, a); }
	public static String getText(TpsNode n, String a) { return getString(n, a); }
	public static String getValue(TpsNode n, String a) { return getString(n, a); }
	/**
	 * This two-argument read is required and throws, unlike the three-argument read that takes a
	 * default.
	 */
	public static String read(TpsNode n, String a) { return getString(n, a); }
	public static String readString(TpsNode n, String a) { return getString(n, a); }
	public static String readTextValue(TpsNode n, String a) { return getString(n, a); }
	public static String q(TpsNode n, String a) { return getString(n, a); }
	/**
	 * The write aliases from here on all go through setString, so each one skips a null value.
	 */
	public static void add(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void addString(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void b(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void put(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void putAttr(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void putString(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void set(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void setAttr(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void setAttribute(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void setAttributeString(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void setStringAttr(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void setValue(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void write(TpsNode n, String a, String v) { setString(n, a, v); }
	public static void writeString(TpsNode n, String a, String v) { setString(n, a, v); }
}
