/*
 * Keeps a mutable tree of named nodes, each holding a link to its parent, an ordered child list
 * and byte-array attributes keyed by name. A node sits in at most one child list, because attach
 * unlinks the child from any old parent before adding it. Attribute values are copied when set and
 * returned as stored when read, and reading a missing name throws TPSAttributeNotFound.
 */
package com.jalnetec.jni;

import com.jalnetec.tps.TPSAttributeNotFound;

import java.util.LinkedHashMap;
import java.util.Vector;

// The element tree behind TpsElement, held in Java: a child list and attributes in the order set.
public class NativeMutableTPSElement {
	private String name;
	private NativeMutableTPSElement parent;
	private final Vector children = new Vector();
	private final LinkedHashMap attrs = new LinkedHashMap();

	public NativeMutableTPSElement(String name) {
		this.name = name;
	}

	public synchronized void attach(NativeMutableTPSElement child) {
		// Unlinking first keeps a node under a single parent; attaching a node to its current
		// parent moves it to the end of the list.
		child.unlink();
		children.addElement(child);
		child.parent = this;
	}

	public synchronized void unlink() {
		// The class does not override equals, so removeElement finds this exact node.
		if (parent != null)
			parent.children.removeElement(this);
		parent = null;
	}

	public NativeMutableTPSElement getParent() {
		return parent;
	}

	public NativeMutableTPSElement getChild(int index) {
		return (NativeMutableTPSElement) children.elementAt(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public synchronized void setAttr(String attrName, byte[] value, int length) {
		// Only the first length bytes are kept; with length 0 an empty array is stored and value
		// is never read.
		byte[] copy = new byte[length];
		if (length > 0)
			System.arraycopy(value, 0, copy, 0, length);
		attrs.put(attrName, copy);
	}

	public synchronized byte[] getAttr(String attrName) {
		byte[] value = (byte[]) attrs.get(attrName);
		if (value == null)
			throw new TPSAttributeNotFound(attrName);
		return value;
	}

	public synchronized String getAttrName(int index) {
		// The index follows the order names were first set, since LinkedHashMap keeps insertion
		// order and setting an existing name again leaves its place unchanged.
		return (String) attrs.keySet().toArray()[index];
	}

	public int getAttrCount() {
		return attrs.size();
	}

	public String getName() {
		return name;
	}
}
