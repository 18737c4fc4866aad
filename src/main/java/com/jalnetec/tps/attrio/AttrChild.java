/*
 * Static helpers take the first node from a node's findChild enumeration, and a presence test is
 * built on that. Each alias below forwards unchanged. A missing child gives null, so results from
 * the TpsNode-returning forms need a null check before use.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;

// Child lookup: the first child of that name, or null; presence of a child as a flag.
public class AttrChild {

	public static TpsNode getChild(TpsNode node, String name) {
		Enumeration children = node.findChild(name);
		// Only the first match is taken; later children with the same name are ignored.
		return children.hasMoreElements() ? (TpsNode) children.nextElement() : null;
	}

	public static boolean hasChild(TpsNode node, String name) {
		return getChild(node, name) != null;
	}

	// the other names callers use for these
	public static TpsNode find(TpsNode n, String c) { return getChild(n, c); }
	public static TpsNode findChild(TpsNode n, String c) { return getChild(n, c); }
	public static TpsNode g(TpsNode n, String c) { return getChild(n, c); }
	public static TpsNode get(TpsNode n, String c) { return getChild(n, c); }
	public static TpsNode getAttribute(TpsNode n, String c) { return getChild(n, c); }
	public static TpsNode getElement(TpsNode n, String c) { return getChild(n, c); }
	public static TpsNode getFirstChild(TpsNode n, String c) { return getChild(n, c); }
	public static TpsNode getNamedChild(TpsNode n, String c) { return getChild(n, c); }
	public static TpsNode getValue(TpsNode n, String c) { return getChild(n, c); }
	public static TpsNode read(TpsNode n, String c) { return getChild(n, c); }
	/**
	 * getBoolean reports whether such a child exists, not a value stored in one.
	 */
	public static boolean getBoolean(TpsNode n, String c) { return hasChild(n, c); }
	public static boolean has(TpsNode n, String c) { return hasChild(n, c); }
	public static boolean hasValue(TpsNode n, String c) { return hasChild(n, c); }
	public static boolean i(TpsNode n, String c) { return hasChild(n, c); }
}
