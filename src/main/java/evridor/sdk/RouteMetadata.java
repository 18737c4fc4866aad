package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrLongWriter;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

/**
 * Metadata holding a category, a name, a route state and a timestamp.
 */
public class RouteMetadata {
	private static final int SCHEMA_MASK = 63;
	private static final int ATTRIBUTE_MASK = 15;
	private String category;
	private String name;
	private String routeState;
	private Long timestamp;
	
	public RouteMetadata() {
	}
	
	/**
	 * Returns null for a null node. The timestamp is read only when the attribute is present, so
	 * an absent timestamp stays null rather than becoming a number.
	 */
	public static RouteMetadata fromXml(TpsNode node) {
		if (node == null) {
			return null;
		}
		RouteMetadata metadata = new RouteMetadata();
		metadata.setCategory(AttrStrings.readString(node, "category"));
		metadata.setName(AttrStrings.readString(node, "name"));
		metadata.setRouteState(AttrStrings.readString(node, "route-state"));
		if (node.hasAttr("timestamp")) {
			metadata.setTimestamp(new Long(TypedAttrReader.readLong(node, "timestamp")));
		}
		return metadata;
	}
	
	/**
	 * Serializes this object to native XML.
	 * 
	 * @return
	 *     XML element form of this entity.
	 */
	public TpsElement toElement() {
		// Only fields that are set become attributes, so a null field is left out rather than
		// written as an empty attribute.
		TpsElement result = new TpsElement("metadata");

		String category = this.category;
		if ( category != null ) {
			AttrStrings.writeString(result, "category", category);
		}

		String name = this.name;
		if ( name != null ) {
			AttrStrings.writeString(result, "name", name);
		}

		String routeState = this.routeState;
		if ( routeState != null ) {
			AttrStrings.writeString(result, "route-state", routeState);
		}

		Long timestamp = this.timestamp;
		if ( timestamp != null ) {
			AttrLongWriter.writeLong(result, "timestamp", timestamp);
		}

		return result;
	}
	
	/**
	* Gets the category value.
	* 
	* @return
	*     category value, or null if not set
	*/
	public String getCategory() {
		return category;
	}
	
	/**
	* Gets the route state value, if any.
	* 
	* @return
	*     route state, or null if not set
	*/
	public String getRouteState() {
		return routeState;
	}
	
	/**
	* Gets the timestamp value.
	* 
	* @return
	*     timestamp, or null if not set
	*/
	public Long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Gets the name of this metadata.
	 * 
	 * @return
	 *     name
	 */
	public String getName() {
		return name;
	}
	
	/**
	* Creates an XML string from the attributes set in this entity.
	* 
	* @return
	*     XML snippet (String)
	*/
	public String toXmlString() {
		// Unlike toElement, every string field is always emitted as a child element, with empty
		// content when null. Only the timestamp element is dropped when unset.
		StringBuffer xml = new StringBuffer();
		// <metadata>
		xml.append("<metadata attribute=\"false\">");
		// set category
		String category = this.category;
		xml.append("<category attribute=\"true\" type=\"string\">");
		if (category != null) {
			xml.append(escapeXml(category));
		}
		else {
			xml.append("");
		}
		xml.append("</category>");
		// set name
		String name = this.name;
		xml.append("<name attribute=\"true\" type=\"string\">");
		if (name != null) {
			xml.append(escapeXml(name));
		}
		else {
			xml.append("");
		}
		xml.append("</name>");
		// set route state
		String routeState = this.routeState;
		xml.append("<route-state attribute=\"true\" type=\"string\">");
		if (routeState != null) {
			xml.append(escapeXml(this.routeState));
		}
		else {
			xml.append("");
		}
		xml.append("</route-state>");
		// set timestamp
		if (timestamp != null) {
			xml.append("<timestamp attribute=\"true\" type=\"uint64\">");
			xml.append(timestamp.longValue());
			xml.append("</timestamp>");
		}
		// </metadata>
		xml.append("</metadata>");

		return xml.toString();
	}
	
	/**
	 * Sets the name of this metadata.
	 * 
	 * @param name
	 *     name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	* Sets the category value.
	* 
	* @param category
	*     category to set
	*/
	public void setCategory(String category) {
		this.category = category;
	}
	
	
	/**
	* Sets the route state value.
	*
	* @param routeState
	*     route state to set
	*/
	public void setRouteState(String routeState) {
		this.routeState = routeState;
	}
	
	/**
	* Sets the timestamp value.
	* 
	* @param timestamp
	*     timestamp to set
	*/
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
	private static String escapeXml(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
