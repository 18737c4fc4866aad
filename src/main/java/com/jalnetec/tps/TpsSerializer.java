/*
 * Flattens the tree depth-first, noting for each node whether a first child and a next sibling
 * follow. It then writes the count, the flags four to a byte, one template id per node, and each
 * node's values in its template's attribute order. Template lookup can add shapes to the source,
 * so the source's raw data can change during packing.
 */
package com.jalnetec.tps;

import java.util.Enumeration;
import java.util.Vector;

// Packs a node tree in the layout TpsUnpacker reads: node count, 2-bit flags, template ids,
// attribute values (XOR-ed when the templates carry "obsecurity").
public class TpsSerializer extends TpsWriter {
	private TemplateSource templates;

	public TpsSerializer(TemplateSource templates) {
		this.templates = templates;
	}

	public void write(TpsNode root) {
		Vector nodes = new Vector();
		Vector flags = new Vector();
		collect(root, false, nodes, flags);
		int n = nodes.size();
		writeUInt(n);
		for (int count = 0; count < n; count += 4) {
			int c = 0;
			for (int k = 0; k < 4 && count + k < n; k++) {
				int v = ((Integer) flags.elementAt(count + k)).intValue();
				int j = 3 - k;
				// Node k of a group takes bit pair 3-k, with the child bit low and the next bit
				// high; e.g. a root with a child (flag 2) gives 0x40. A last partial group is
				// padded with zero bits.
				c |= ((v >> 1) & 1) << (j * 2) | (v & 1) << (j * 2 + 1);
			}
			buffer.write(c);
		}
		DistanceUnit[] units = new DistanceUnit[n];
		for (int i = 0; i < n; i++) {
			units[i] = templates.templateFor((TpsNode) nodes.elementAt(i));
			writeUInt(units[i].id);
		}
		boolean xor = templates.hasFlag("obsecurity");
		for (int i = 0; i < n; i++) {
			TpsNode node = (TpsNode) nodes.elementAt(i);
			for (Enumeration e = units[i].attrNames.elements(); e.hasMoreElements(); ) {
				byte[] value = node.getAttr((String) e.nextElement());
				writeUInt(value.length);
				buffer.write(xor ? XorUtil.xorCopy(value) : value, 0, value.length);
			}
		}
	}

	private static void collect(TpsNode node, boolean hasNext, Vector nodes, Vector flags) {
		nodes.addElement(node);
		int index = flags.size();
		// The flag slot is reserved before the children are visited and filled afterwards, since
		// only then is it known whether any child exists; e.g. a root with children A and B gives
		// flags 2, 1, 0.
		flags.addElement(null);
		boolean hasChild = false;
		for (Enumeration e = node.getChildren(); e.hasMoreElements(); ) {
			TpsNode child = (TpsNode) e.nextElement();
			hasChild = true;
			collect(child, e.hasMoreElements(), nodes, flags);
		}
		flags.setElementAt(Integer.valueOf((hasChild ? TpsDocument.HAS_CHILD : 0)
				| (hasNext ? TpsDocument.HAS_NEXT : 0)), index);
	}

	public void writeNode(TpsNode node) {
		write(node);
	}

	public void writeTo(byte[] dest, int offset) {
		new ByteWriter(dest, offset).writeStream(getBuffer());
	}

	public byte[] toByteArray() {
		return getBuffer().toByteArray();
	}
}
