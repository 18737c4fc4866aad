/*
 * Appends one child per vector element, in order, each built from a LocationFix by
 * ByteConverter.toGpsPacket; any other element type fails the cast.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.ByteConverter;
import evridor.sdk.LocationFix;

// a list of location fixes as "gps" children
public class AttrVectors {
	public static void setVector(TpsNode node, Vector fixes) {
		for (Enumeration e = fixes.elements(); e.hasMoreElements(); )
			node.addChild(ByteConverter.toGpsPacket((LocationFix) e.nextElement()));
	}
}
