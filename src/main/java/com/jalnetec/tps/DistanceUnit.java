/*
 * Holds a template's numeric id, its name and its sorted attribute names. It builds a text key
 * from the name plus those names, which matches the key built the same way for a node.
 */
package com.jalnetec.tps;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.CollectionUtil;

class DistanceUnit {
	protected long id;
	protected String name;
	protected Vector attrNames;
	
	DistanceUnit(long id, String name, Vector attrNames) {
		super();
		this.id = id;
		this.name = name;
		this.attrNames = attrNames;
		// The names are sorted so that key() comes out the same as keyOf() for a node with the
		// same name and attribute set, since getAttrNameList also sorts.
		CollectionUtil.sort(this.attrNames);
	}
	
	// joins the name and the attribute names, separated by NUL characters
	private static String joinNul(final String first, final Vector adjoins) {
	    final StringBuffer buffer = new StringBuffer();
	    buffer.append(first);
	    buffer.append('\0');
	    // Example: name "road" with attributes a and b gives "road\0a\0b"; with no attributes the
	    // result is "road\0", because the separator after the name is always added.
	    for (Enumeration i = adjoins.elements(); i.hasMoreElements(); ) {
	    		buffer.append((String)i.nextElement());
	        if (i.hasMoreElements())
	            buffer.append('\0');
	    }
	    return buffer.toString();
	}
	
	protected static String keyOf(TpsNode node) {
		return joinNul(node.getName(), node.getAttrNameList());
	}
	
	protected String key() {
		return joinNul(name, attrNames);
	}
	
}
