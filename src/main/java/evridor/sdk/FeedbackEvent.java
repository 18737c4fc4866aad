/*
 * Holds the fields of a feedback event and converts them between a TPS node tree, a TpsElement and
 * an XML string. parse reads a node into a new instance: numeric ids are set only when their
 * attribute exists, and each issue-type child is appended in turn. toElement writes only the
 * fields that are non-null. toXmlString emits typed XML elements and escapes the string values.
 * The issue-type list is created once in the constructor, and addIssueType and both output methods
 * rely on it being non-null.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

public class FeedbackEvent {
	private static final int MAX_ENTRY_COUNT = 38;
	private static final int MAX_TEXT_LENGTH = 63;
	private Destination destination;
	/**
	 * Holds IssueType objects. getIssueTypes returns this same list, so entries added through it
	 * appear in later output.
	 */
	private Vector issueTypes;
	/**
	 * Boxed so that null can mean the attribute was absent; both output methods skip the id when
	 * it is null.
	 */
	private Long navSessionId;
	private RouteOrigin origin;
	private Place2 place;
	private String poiId;
	private String providerId;
	private Integer routeRequestEventId;
	private String screenId;
	private Integer searchQueryEventId;
	private BinaryTextPayload text;

	public static FeedbackEvent parse(TpsNode node) {
		// A null node yields null rather than an empty event.
		if (node == null) {
			return null;
		} else {
			Enumeration issueNodes;
			FeedbackEvent feedbackEvent = new FeedbackEvent();
			// Whatever getChild returns for a child is passed straight to that child's parser, so
			// a missing destination, origin, place or text is handled by those parsers.
			feedbackEvent
					.setDestination(Destination.fromTps(AttrChild.getChild(node,
							"destination")));
			// The loop body is empty: the update clause parses each issue-type child and appends
			// it, in the order findChild enumerates them.
			for (issueNodes = node.findChild("issue-type"); issueNodes
					.hasMoreElements(); feedbackEvent
					.addIssueType(IssueType
							.parse((TpsNode) issueNodes.nextElement())))
				;
			// The value is read only when the attribute exists, so an absent id leaves the field
			// null instead of reading a default.
			if (node.hasAttr("nav-session-id"))
				feedbackEvent.setNavSessionId(new Long(TypedAttrReader.readLong(
						node, "nav-session-id")));
			feedbackEvent.setOrigin(RouteOrigin.parse(AttrChild.getChild(node,
					"origin")));
			feedbackEvent.setPlace(Place2.parse(AttrChild.getChild(node, "place")));
			feedbackEvent.setPoiId(AttrStrings.readOptionalString(node, "poi-id"));
			feedbackEvent.setProviderId(AttrStrings.readOptionalString(node, "provider-id"));
			if (node.hasAttr("route-request-event-id"))
				feedbackEvent.setRouteRequestEventId(new Integer(
						AttrInts.readInt(
								node, "route-request-event-id")));
			feedbackEvent.setScreenId(AttrStrings.readOptionalString(node, "screen-id"));
			if (node.hasAttr("search-query-event-id"))
				feedbackEvent.setSearchQueryEventId(new Integer(
						AttrInts.readInt(
								node, "search-query-event-id")));
			feedbackEvent.setText(BinaryTextPayload.parse(AttrChild.getChild(node,
					"text")));
			return feedbackEvent;
		}
	}

	/**
	 * Emits destination, then the issue types, the attributes, origin, place and text; toXmlString
	 * uses a different order.
	 */
	public TpsElement toElement() {
		TpsElement element = new TpsElement(
				"feedback-event");
		if (destination != null)
			element.addChild(destination.toTps());
		// With no issue types, the loop adds nothing; entries are written in the order they were
		// added.
		for (int i = 0; i < issueTypes.size(); i++) {
			IssueType issuetype = (IssueType) issueTypes.elementAt(i);
			element.addChild(issuetype.toElement());
		}

		if (navSessionId != null)
			TypedAttrReader.writeLong(element, "nav-session-id",
					navSessionId);
		if (origin != null)
			element.addChild(origin.toElement());
		if (place != null)
			element.addChild(place.toElement());
		if (poiId != null)
			AttrStrings.writeString(element, "poi-id", poiId);
		if (providerId != null)
			AttrStrings.writeString(element, "provider-id", providerId);
		if (routeRequestEventId != null)
			AttrInts.writeInt(
					element, "route-request-event-id", routeRequestEventId);
		if (screenId != null)
			AttrStrings.writeString(element, "screen-id", screenId);
		if (searchQueryEventId != null)
			AttrInts.writeInt(
					element, "search-query-event-id", searchQueryEventId);
		if (text != null)
			element.addChild(text.toNode());
		return element;
	}

	public Long getNavSessionId() {
		return navSessionId;
	}

	public Integer getRouteRequestEventId() {
		return routeRequestEventId;
	}

	public Integer getSearchQueryEventId() {
		return searchQueryEventId;
	}

	public Destination getDestination() {
		return destination;
	}

	public Vector getIssueTypes() {
		return issueTypes;
	}

	public RouteOrigin getOrigin() {
		return origin;
	}

	public Place2 getPlace() {
		return place;
	}

	public BinaryTextPayload getText() {
		return text;
	}

	public void setOrigin(RouteOrigin origin) {
		this.origin = origin;
	}

	/**
	 * Appends in call order with no null or duplicate check, and both output methods emit the
	 * entries in that order.
	 */
	public void addIssueType(IssueType issuetype) {
		issueTypes.addElement(issuetype);
	}

	public void setPlace(Place2 place) {
		this.place = place;
	}

	public void setText(BinaryTextPayload text) {
		this.text = text;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	public void setSearchQueryEventId(Integer searchQueryEventId) {
		this.searchQueryEventId = searchQueryEventId;
	}

	/**
	 * issueTypes is assigned only here, and parse builds its result through this constructor too.
	 */
	public FeedbackEvent() {
		issueTypes = new Vector();
	}

	public String getPoiId() {
		return poiId;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getScreenId() {
		return screenId;
	}

	public void setPoiId(String s) {
		poiId = s;
	}

	public void setRouteRequestEventId(Integer routeRequestEventId) {
		this.routeRequestEventId = routeRequestEventId;
	}

	public void setNavSessionId(Long navSessionId) {
		this.navSessionId = navSessionId;
	}

	/**
	 * Unlike toElement, this always writes the three string ids. A null value gives an empty
	 * element; for example, a null poiId yields <poi-id attribute="true" type="string"></poi-id>.
	 */
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		// The attribute-typed fields come first as child elements, followed by destination, the
		// issue types, origin, place and text.
		buffer.append("<feedback-event attribute=\"false\">");

		if (navSessionId != null) {
			buffer.append("<nav-session-id attribute=\"true\" type=\"uint32\">");
			buffer.append(navSessionId.longValue());
			buffer.append("</nav-session-id>");
		}

		buffer.append("<poi-id attribute=\"true\" type=\"string\">");
		if (poiId != null) {
			// String values pass through escapeXml. Numeric values are appended as they are, since
			// their text holds only digits and a sign.
			buffer.append(escapeXml(poiId));
		} else {
			buffer.append("");
		}

		buffer.append("</poi-id>");

		buffer.append("<provider-id attribute=\"true\" type=\"string\">");
		if (providerId != null) {
			buffer.append(escapeXml(providerId));
		} else {
			buffer.append("");
		}

		buffer.append("</provider-id>");

		if (routeRequestEventId != null) {
			buffer.append("<route-request-event-id attribute=\"true\" type=\"int32\">");
			buffer.append(routeRequestEventId.intValue());
			buffer.append("</route-request-event-id>");
		}

		buffer.append("<screen-id attribute=\"true\" type=\"string\">");
		if (screenId != null) {
			buffer.append(escapeXml(screenId));
		} else {
			buffer.append("");
		}

		buffer.append("</screen-id>");

		if (searchQueryEventId != null) {
			buffer.append("<search-query-event-id attribute=\"true\" type=\"int32\">");
			buffer.append(searchQueryEventId.intValue());
			buffer.append("</search-query-event-id>");
		}
		if (destination != null) {
			buffer.append(destination.toXml());
		}

		for (int i = 0; i < issueTypes.size(); i++) {
			IssueType issuetype = (IssueType) issueTypes.elementAt(i);
			buffer.append(issuetype.toXmlString());
		}

		if (origin != null) {
			buffer.append(origin.toXml());
		}

		if (place != null) {
			buffer.append(place.toXml());
		}

		if (text != null) {
			buffer.append(text.toXmlString());
		}

		buffer.append("</feedback-event>");
		return buffer.toString();
	}

	// Escapes XML special characters so a value cannot alter the element structure
	private static String escapeXml(String value) {
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only the four characters below are replaced, and every other character is copied
			// unchanged; for example, a<b&c becomes a&lt;b&amp;c. Callers pass only non-null
			// values, because a null argument would throw at value.length().
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public void setProviderId(String s) {
		providerId = s;
	}

	public void setScreenId(String s) {
		screenId = s;
	}
}
