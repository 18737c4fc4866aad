package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Address with twelve string fields plus optional compact and extended sub-objects, convertible to
 * and from TPS elements and to an XML string.
 */
public class Address2 {
	private static final int MIN_FIELD = 0x0001;
	private static final int MAX_FIELD = 0x0FFF;

	private String airport;
	private String city;
	private CompactAddress compactAddress;
	private String country;
	private String countryName;
	private String county;
	private String crossStreet;
	private ExtendedAddress extendedAddress;
	private String freeform;
	private String postal;
	private String stateAbbreviation;
	private String state;
	private String street;
	private String type;

	public Address2() {
	}

	/**
	 * Returns null for a null node. State abbreviation, street and cross street use the short
	 * names "sa", "str" and "xstr". The two sub-objects come from child nodes, not attributes.
	 */
	public static Address2 fromXml(TpsNode node) {
		if (node == null) {
			return null;
		}
		Address2 address = new Address2();
		address.setAirport(AttrStrings.readString(node, "airport"));
		address.setCity(AttrStrings.readString(node, "city"));
		address.setCompactAddress(CompactAddress.fromXml(AttrChild.getChild(node, "compact-address")));
		address.setCountry(AttrStrings.readString(node, "country"));
		address.setCountryName(AttrStrings.readString(node, "country-name"));
		address.setCounty(AttrStrings.readString(node, "county"));
		// The extended address is built with fromElement, while the compact address uses fromXml.
		// Both receive the child found by its element name.
		address.setExtendedAddress(ExtendedAddress.fromElement(AttrChild.getChild(node, "extended-address")));
		address.setFreeform(AttrStrings.readString(node, "freeform"));
		address.setPostal(AttrStrings.readString(node, "postal"));
		address.setStateAbbreviation(AttrStrings.readString(node, "sa"));
		address.setState(AttrStrings.readString(node, "state"));
		address.setStreet(AttrStrings.readString(node, "str"));
		address.setType(AttrStrings.readString(node, "type"));
		address.setCrossStreet(AttrStrings.readString(node, "xstr"));
		return address;
	}

	/**
	 * Gets the compact address subobject, if it exists in the address.
	 * 
	 * @return compact address, or null if not set
	 */
	public CompactAddress getCompactAddress() {
		return compactAddress;
	}

	/**
	 * Gets the extended address subobject, if it exists in the address.
	 * 
	 * @return extended address, or null if not set
	 */
	public ExtendedAddress getExtendedAddress() {
		return extendedAddress;
	}

	/**
	 * Gets the state abbreviation.
	 * 
	 * @return state abbreviation
	 */
	public String getStateAbbreviation() {
		return stateAbbreviation;
	}

	/**
	* Serializes this object to native XML.
	* 
	* @return
	*     XML element form of this entity
	*/
	public TpsElement toElement() {
		// Each set string becomes an attribute and each set sub-object a child element. Null
		// values are skipped. Attribute names here must match those read in fromXml for a round
		// trip.
		TpsElement result = new TpsElement("address");

		String airport = this.airport;
		if ( airport != null ) {
			AttrStrings.writeString(result, "airport", airport);
		}

		String city = this.city;
		if ( city != null ) {
			AttrStrings.writeString(result, "city", city);
		}

		CompactAddress compactAddress = this.compactAddress;
		if ( compactAddress != null ) {
			// The sub-object serializes itself, and its element is added as a child. The compact
			// address is added before the extended one.
			result.addChild(compactAddress.toXml());
		}

		String country = this.country;
		if ( country != null ) {
			AttrStrings.writeString(result, "country", country);
		}

		String countryName = this.countryName;
		if ( countryName != null ) {
			AttrStrings.writeString(result, "country-name", countryName);
		}

		String county = this.county;
		if ( county != null ) {
			AttrStrings.writeString(result, "county", county);
		}

		ExtendedAddress extendedAddress = this.extendedAddress;
		if ( extendedAddress != null ) {
			result.addChild(extendedAddress.toElement());
		}

		String freeform = this.freeform;
		if ( freeform != null ) {
			AttrStrings.writeString(result, "freeform", freeform);
		}

		String postal = this.postal;
		if ( postal != null ) {
			AttrStrings.writeString(result, "postal", postal);
		}

		String stateAbbreviation = this.stateAbbreviation;
		if ( stateAbbreviation != null ) {
			AttrStrings.writeString(result, "sa", stateAbbreviation);
		}

		String state = this.state;
		if ( state != null ) {
			AttrStrings.writeString(result, "state", state);
		}

		String street = this.street;
		if ( street != null ) {
			AttrStrings.writeString(result, "str", street);
		}

		String type = this.type;
		if ( type != null ) {
			AttrStrings.writeString(result, "type", type);
		}

		String crossStreet = this.crossStreet;
		if ( crossStreet != null ) {
			AttrStrings.writeString(result, "xstr", crossStreet);
		}

		return result;
	}

	public void setExtendedAddress(ExtendedAddress extendedAddress) {
		this.extendedAddress = extendedAddress;
	}

	/**
	 * Sets the compact address subobject.
	 * 
	 * @param compactAddress
	 *     compact address to set
	 */
	public void setCompactAddress(CompactAddress compactAddress) {
		this.compactAddress = compactAddress;
	}

	/**
	 * Sets the type attribute of the address.
	 * 
	 * @param type
	 *     address type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stored under "sa" in both XML forms.
	 */
	public void setStateAbbreviation(String stateAbbreviation) {
		this.stateAbbreviation = stateAbbreviation;
	}

	/**
	 * Gets the airport information, if any.
	 * 
	 * @return airport string
	 */

	public String getAirport() {
		return airport;
	}

	/**
	 * Gets the name of the city where location is located.
	 * 
	 * @return city name
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Gets the country code.
	 * 
	 * @return country code
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Gets the country name where location is located.
	 * 
	 * @return country name
	 */
	public String getCountryName() {
		return countryName;
	}

	/**
	 * Gets the name of the county where location is located.
	 * 
	 * @return county name
	 */
	public String getCounty() {
		return county;
	}

	/**
	 * Gets the cross-street name.
	 * 
	 * @return cross-street name
	 */
	public String getCrossStreet() {
		return crossStreet;
	}

	/**
	 * Gets the freeform string.
	 * 
	 * @return freeform string
	 */
	public String getFreeform() {
		return freeform;
	}

	/**
	 * Gets the postal code where location is located.
	 * 
	 * @return postal code
	 */
	public String getPostal() {
		return postal;
	}

	/**
	 * Gets the state name where location is located.
	 * 
	 * @return state name
	 */
	public String getState() {
		return state;
	}

	/**
	 * Gets the street.
	 * 
	 * @return street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * Gets the type of address.
	 * 
	 * @return address type
	 */
	public String getType() {
		return type;
	}

	/**
	 * All twelve string fields are always written, with empty content when null. The sub-objects
	 * follow them and appear only when set. This element order differs from toElement, where the
	 * sub-objects sit between the attributes.
	 */
	public String toXmlString() {
		StringBuffer xml = new StringBuffer();

		// <address>
		xml.append("<address attribute=\"false\">");

		// set airport
		String airport = this.airport;
		xml.append("<airport attribute=\"true\" type=\"string\">");
		if (airport != null) {
			xml.append(escapeXml(airport));
		}
		else {
			xml.append("");
		}
		xml.append("</airport>");

		// set city
		String city = this.city;
		xml.append("<city attribute=\"true\" type=\"string\">");
		if (city != null) {
			xml.append(escapeXml(city));
		}
		else {
			xml.append("");
		}
		xml.append("</city>");

		// set country
		String country = this.country;
		xml.append("<country attribute=\"true\" type=\"string\">");
		if (country != null) {
			xml.append(escapeXml(country));
		}
		else {
			xml.append("");
		}
		xml.append("</country>");

		// set country name
		String countryName = this.countryName;
		xml.append("<country-name attribute=\"true\" type=\"string\">");
		if (countryName != null) {
			xml.append(escapeXml(countryName));
		}
		else {
			xml.append("");
		}
		xml.append("</country-name>");

		// set county
		String county = this.county;
		xml.append("<county attribute=\"true\" type=\"string\">");
		if (county != null) {
			xml.append(escapeXml(county));
		}
		else {
			xml.append("");
		}
		xml.append("</county>");

		// set freeform
		String freeform = this.freeform;
		xml.append("<freeform attribute=\"true\" type=\"string\">");
		if (freeform != null) {
			xml.append(escapeXml(freeform));
		}
		else {
			xml.append("");
		}
		xml.append("</freeform>");

		// set postal code
		String postal = this.postal;
		xml.append("<postal attribute=\"true\" type=\"string\">");
		if (postal != null) {
			xml.append(escapeXml(postal));
		}
		else {
			xml.append("");
		}
		xml.append("</postal>");

		// set state abbreviation
		if (stateAbbreviation != null) {
			xml.append("<sa attribute=\"true\" type=\"string\">");
			xml.append(escapeXml(stateAbbreviation));
		}
		else {
			xml.append("<sa attribute=\"true\" type=\"string\">");
			xml.append("");
		}
		xml.append("</sa>");

		// set state
		if (state != null) {
			xml.append("<state attribute=\"true\" type=\"string\">");
			xml.append(escapeXml(state));
		}
		else {
			xml.append("<state attribute=\"true\" type=\"string\">");
			xml.append("");
		}
		xml.append("</state>");

		// set street
		if (street != null) {
			xml.append("<str attribute=\"true\" type=\"string\">");
			xml.append(escapeXml(street));
		}
		else {
			xml.append("<str attribute=\"true\" type=\"string\">");
			xml.append("");
		}
		xml.append("</str>");

		// set type attribute
		if (type != null) {
			xml.append("<type attribute=\"true\" type=\"string\">");
			xml.append(escapeXml(type));
		}
		else {
			xml.append("<type attribute=\"true\" type=\"string\">");
			xml.append("");
		}
		xml.append("</type>");

		// set crossstreet
		if (crossStreet != null) {
			xml.append("<xstr attribute=\"true\" type=\"string\">");
			xml.append(escapeXml(crossStreet));
		}
		else {
			xml.append("<xstr attribute=\"true\" type=\"string\">");
			xml.append("");
		}
		xml.append("</xstr>");

		// The nested markup comes from each sub-object's own toXmlString. It is placed after the
		// xstr element and before the closing address tag.
		if (compactAddress != null) {
			xml.append(compactAddress.toXmlString());
		}
		if (extendedAddress != null) {
			xml.append(extendedAddress.toXml());
		}

		// </address>
		xml.append("</address>");

		return xml.toString();
	}

	/**
	 * Sets the airport information.
	 * 
	 * @param airport
	 *     airport string to set
	 */
	public void setAirport(String airport) {
		this.airport = airport;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	/**
	 * Sets the cross-street name.
	 * 
	 * @param crossStreet
	 *     cross-street name to set
	 */
	public void setCrossStreet(String crossStreet) {
		this.crossStreet = crossStreet;
	}

	public void setFreeform(String freeform) {
		this.freeform = freeform;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
}
