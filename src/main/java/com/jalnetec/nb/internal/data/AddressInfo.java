/*
 * Holds one address as public string fields, built either from a GeoPoint or from a parsed TPS
 * node, and written back out as an "address" TPS element. The node constructor also reads optional
 * compact-address and extended-address children into two line vectors and a separator, while the
 * GeoPoint constructor leaves those empty. toElement writes the same attribute keys the node
 * constructor reads, apart from the line data.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.StringUtils2;

public class AddressInfo {
	public static final String TYPE_STREET = "street";
	public static final String TYPE_INTERSECT = "intersect";
	public static final String TYPE_AIRPORT = "airport";
	public String type;
	public String streetAddress;
	public String street;
	public String crossStreet;
	public String city;
	public String county;
	public String state;
	public String postalCode;
	public String country;
	public String airport;
	public String lineSeparator;
	public Vector compactAddressLines;
	public Vector extendedAddressLines;

	public AddressInfo(GeoPoint aGeo) {
		lineSeparator = "";
		compactAddressLines = new Vector(1);
		extendedAddressLines = new Vector(1);
		// Type code 3 wins over everything and gives "airport", even if a cross street is set;
		// otherwise a null or "" cross street gives "street", and any other cross street gives
		// "intersect". For example, a non-3 type with cross street "Main" becomes "intersect".
		type = aGeo.getType() == 3 ? "airport" : aGeo.getCrossStreet() == null || aGeo.getCrossStreet().equals("") ? "street" : "intersect";
		streetAddress = StringUtils2.nullToEmpty(aGeo.getAddress());
		street = StringUtils2.nullToEmpty(aGeo.getStreet());
		crossStreet = StringUtils2.nullToEmpty(aGeo.getCrossStreet());
		city = StringUtils2.nullToEmpty(aGeo.getCity());
		county = StringUtils2.nullToEmpty(aGeo.getCounty());
		state = StringUtils2.nullToEmpty(aGeo.getState());
		postalCode = StringUtils2.nullToEmpty(aGeo.getPostalCode());
		country = StringUtils2.nullToEmpty(aGeo.getCountry());
		airport = StringUtils2.nullToEmpty(aGeo.getAirport());
	}

	public AddressInfo(TpsNode node) {
		lineSeparator = "";
		compactAddressLines = new Vector(1);
		extendedAddressLines = new Vector(1);
		// These attribute keys match the ones toElement writes, so an element from toElement reads
		// back into the same scalar fields.
		type = AttrStrings.getString(node, "type");
		streetAddress = AttrStrings.getString(node, "sa");
		street = AttrStrings.getString(node, "str");
		crossStreet = AttrStrings.getString(node, "xstr");
		city = AttrStrings.getString(node, "city");
		county = AttrStrings.getString(node, "county");
		state = AttrStrings.getString(node, "state");
		postalCode = AttrStrings.getString(node, "postal");
		country = AttrStrings.getString(node, "country");
		airport = AttrStrings.getString(node, "airport");
		TpsNode compact_address = AttrChild.getChild(node, "compact-address");

		// Both children are optional; when one is absent its vector stays empty, and lineSeparator
		// keeps its "" default.
		if (compact_address != null)
			readCompactAddress(compact_address);
		TpsNode extended_address = AttrChild.getChild(node, "extended-address");

		if (extended_address != null)
			readExtendedAddress(extended_address);
	}

	private void readExtendedAddress(TpsNode extendNode) {
		Enumeration aLine = extendNode.findChild("address-line");

		while (aLine.hasMoreElements()) {
			TpsNode aNode = (TpsNode) aLine.nextElement();

			// Null entries are skipped; each other address-line adds its text in the order the
			// enumeration yields it.
			if (aNode != null)
				extendedAddressLines.addElement(AttrStrings.getText(aNode, "text"));
		}
	}

	private void readCompactAddress(TpsNode compactNode) {
		TpsNode separator = AttrChild.getChild(compactNode, "line-separator");

		// The separator is replaced only when a line-separator child exists.
		if (separator != null)
			lineSeparator = AttrStrings.getString(separator, "separator");
		Enumeration aLine = compactNode.findChild("address-line");

		while (aLine.hasMoreElements()) {
			TpsNode aNode = (TpsNode) aLine.nextElement();

			if (aNode != null)
				compactAddressLines.addElement(AttrStrings.getText(aNode, "text"));
		}
	}

	/**
	 * Only type and the nine scalar fields become attributes; lineSeparator and both line vectors
	 * are not written.
	 */
	public TpsElement toElement() {
		TpsElement eleAddress = new TpsElement("address");
		AttrStrings.setString(eleAddress, "type", type);
		AttrStrings.setString(eleAddress, "sa", streetAddress);
		AttrStrings.setString(eleAddress, "xstr", crossStreet);
		AttrStrings.setString(eleAddress, "str", street);
		AttrStrings.setString(eleAddress, "city", city);
		AttrStrings.setString(eleAddress, "state", state);
		AttrStrings.setString(eleAddress, "postal", postalCode);
		AttrStrings.setString(eleAddress, "airport", airport);
		AttrStrings.setString(eleAddress, "county", county);
		AttrStrings.setString(eleAddress, "country", country);
		return eleAddress;
	}
}
