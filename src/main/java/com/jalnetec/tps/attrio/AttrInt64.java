/*
 * Writes long attributes as eight big-endian bytes whatever the value, unlike setLong.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TpsNode;

// 64-bit attributes: always 8 bytes
public class AttrInt64 extends TypedAttrReader {
	public static void setValue(TpsNode node, String name, long value) {
		node.setAttr(name, encode(value, 8));
	}
}
