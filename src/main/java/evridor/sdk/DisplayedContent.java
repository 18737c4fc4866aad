package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * A representation of a country's content.
 */
public class DisplayedContent {
	private String country;
	private String type;

	/**
	 * Returns null for a null node. Otherwise country and type are read from attributes of that
	 * node.
	 */
	public static DisplayedContent fromXml(TpsNode node) {
		if (node == null) {
			return null;
		}
		DisplayedContent contentDisplayed = new DisplayedContent();
		contentDisplayed.setCountry(AttrStrings.readString(node, "country"));
		contentDisplayed.setType(AttrStrings.readString(node, "type"));
		return contentDisplayed;
	}

	/**
	* Serializes this object to native XML.
	* 
	* @return
	*     XML element form of this entity
	*/
	public TpsElement toElement() {
		// Null fields are left out rather than written as empty attributes.
		TpsElement result = new TpsElement("content-displayed");

		String country = this.country;
		if ( country != null ) {
			AttrStrings.writeString(result, "country", country);
		}

		String type = this.type;
		if ( type != null ) {
			AttrStrings.writeString(result, "type", type);
		}

		return result;
	}

	private static final int COUNTRY_SHIFT = 19;
	private static final int TYPE_SHIFT = 3;

	/**
	* Gets the country for this content. If this value is not set, the
	* result is null.
	* 
	* @return
	*     country, or null if not set
	*/
	public String getCountry() {
		return country;
	}

	/**
	* Gets the content type. If not set, the value is null.
	* 
	* @return
	*     content type, or null if not set
	*/
	public String getType() {
		return type;
	}

	/**
	 * Both child elements are always written. A null field gives an empty element, so this form
	 * does not tell an unset value from an empty string.
	 */
	public String toXmlString() {
		StringBuffer xml = new StringBuffer();
		// <content-displayed>
		xml.append("<content-displayed attribute=\"false\">");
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
		// set type
		String type = this.type;
		xml.append("<type attribute=\"true\" type=\"string\">");
		if (type != null) {
			xml.append(escapeXml(type));
		}
		else {
			xml.append("");
		}
		xml.append("</type>");
		// </content-displayed>
		xml.append("</content-displayed>");

		return xml.toString();
	}

	private static String escapeXml(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Sets the type attribute of a <b>content-displayed</b> object.
	* 
	* @param type
	*     content type to set
	*/
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Sets the country attribute of a <b>content-displayed</b> object.
	* 
	* @param country
	*     country to set
	*/
	public void setCountry(String country) {
		this.country = country;
	}

}
