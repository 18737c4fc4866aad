/*
 * Maps an announcement event between a TPS node tree and a plain Java object, and also renders it
 * as an XML string. fromTps reads text, numeric and id attributes plus a position child and a
 * traffic-announcement-info child. toTps writes the same data back, and toXml emits one tagged
 * element per field, each marked with its value type. Optional attributes are read only when the
 * node has them, so an absent one leaves its field null. A null field is then left out of both
 * toTps and toXml output.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class AnnouncementEvent {

	private String announcement;

	private Float distance;

	private Integer duration;

	private Long navSessionId;

	private Integer routeReplyEventId;

	private Integer routeRequestEventId;

	private static final int TYPE_CODE = 7;
	private static final int FLAG_CODE = 63;
	private Position position;
	private TrafficAnnouncementInfo trafficAnnouncementInfo;

	/**
	 * Returns null for a null node. Otherwise it fills a new instance field by field through the
	 * setters, so the object is complete before it is returned.
	 */
	public static AnnouncementEvent fromTps(TpsNode node) {

		if (node == null) {
			return null;
		}

		AnnouncementEvent announcementEvent = new AnnouncementEvent();

		String strAnnouncement = AttrStrings.getString(node, "announcement");

		announcementEvent.setAnnouncement(strAnnouncement);

		// Distance is read without a hasAttr check and narrowed from double to Float, which can
		// lose precision. For example, 12.345678901 is stored as about 12.345679.
		Float distance = new Float(AttrDoubles.getDouble(node, "distance"));
		announcementEvent.setDistance(distance);

		// Each optional attribute is guarded by hasAttr, so a missing one keeps its field null
		// instead of getting a default value.
		if (node.hasAttr("duration")) {
			Integer duration = new Integer(AttrInts.getInt(node, "duration"));
			announcementEvent.setDuration(duration);
		}

		// The session id is held in a Long, which can carry every unsigned 32-bit value that toXml
		// labels uint32.
		if (node.hasAttr("nav-session-id")) {
			Long navSessionId = new Long(TypedAttrReader.getLong(node,
					"nav-session-id"));
			announcementEvent.setNavSessionId(navSessionId);
		}

		// The child lookup result goes straight to Position.fromResponse with no null check here.
		TpsNode positionNode = AttrChild.getChild(node,
				"position");

		Position position = Position.fromResponse(positionNode);
		announcementEvent.setPosition(position);

		if (node.hasAttr("route-reply-event-id")) {
			Integer routeReplyEventId = new Integer(AttrInts.getInt(node,
					"route-reply-event-id"));
			announcementEvent.setRouteReplyEventId(routeReplyEventId);
		}

		if (node.hasAttr("route-request-event-id")) {
			Integer routeRequestEventId = new Integer(AttrInts.getInt(node,
					"route-request-event-id"));
			announcementEvent.setRouteRequestEventId(routeRequestEventId);
		}

		// The traffic child is handled like position: it is looked up and passed to the parser
		// without a check.
		TrafficAnnouncementInfo trafficInfo = TrafficAnnouncementInfo
				.parse(AttrChild.getChild(node, "traffic-announcement-info"));
		announcementEvent.setTrafficAnnouncementInfo(trafficInfo);

		return announcementEvent;
	}

	/**
	 * Builds an "announcement-event" element. Each non-null scalar field becomes an attribute,
	 * while position and traffic info become children, in that order. Null fields are skipped
	 * entirely.
	 */
	public TpsElement toTps() {
		TpsElement node = new TpsElement("announcement-event");

		if (this.announcement != null)
			AttrStrings.setString(node, "announcement", this.announcement);
		if (this.distance != null) {
			AttrDoubles.setDouble(node, "distance", this.distance);
		}
		if (this.duration != null) {
			AttrInts.setInt(node, "duration", this.duration);
		}
		if (this.navSessionId != null) {
			TypedAttrReader.setLong(node, "nav-session-id", this.navSessionId);
		}
		if (this.position != null) {
			node.addChild(this.position.buildQuery());
		}
		if (this.routeReplyEventId != null) {
			AttrInts.setInt(node, "route-reply-event-id", this.routeReplyEventId);
		}
		if (this.routeRequestEventId != null) {
			AttrInts.setInt(node, "route-request-event-id",
					this.routeRequestEventId);
		}
		if (this.trafficAnnouncementInfo != null) {
			node.addChild(this.trafficAnnouncementInfo.toTps());
		}

		return node;
	}

	public Integer getDuration() {
		return this.duration;
	}

	public Long getNavSessionId() {
		return this.navSessionId;
	}

	public Integer getRouteReplyEventId() {
		return this.routeReplyEventId;
	}

	public Integer getRouteRequestEventId() {
		return this.routeRequestEventId;
	}

	public TrafficAnnouncementInfo getTrafficAnnouncementInfo() {
		return this.trafficAnnouncementInfo;
	}

	public String getAnnouncement() {
		return this.announcement;
	}

	public Float getDistance() {
		return this.distance;
	}

	public void setDistance(Float distance) {
		this.distance = distance;
	}

	public void setTrafficAnnouncementInfo(TrafficAnnouncementInfo info) {
		this.trafficAnnouncementInfo = info;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public void setRouteReplyEventId(Integer routeReplyEventId) {
		this.routeReplyEventId = routeReplyEventId;
	}

	public void setRouteRequestEventId(Integer routeRequestEventId) {
		this.routeRequestEventId = routeRequestEventId;
	}

	public void setNavSessionId(Long navSessionId) {
		this.navSessionId = navSessionId;
	}

	/**
	 * Always emits the announcement element, even when the field is null, in which case the
	 * element is empty. Every other field appears only when non-null. Numbers are appended through
	 * StringBuffer.append, so a distance of 150f is written as "150.0".
	 */
	public String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<announcement-event attribute=\"false\">");
		xml.append("<announcement attribute=\"true\" type=\"string\">");
		// Only the announcement text is escaped; the other values are numbers or come from the
		// nested objects' own toXml methods.
		xml.append(this.announcement != null ? escapeXml(this.announcement) : "");
		xml.append("</announcement>");
		if (this.distance != null) {
			xml.append("<distance attribute=\"true\" type=\"float\">");
			xml.append(this.distance.floatValue());
			xml.append("</distance>");
		}
		if (this.duration != null) {
			xml.append("<duration attribute=\"true\" type=\"int32\">");
			xml.append(this.duration.intValue());
			xml.append("</duration>");
		}
		if (this.navSessionId != null) {
			xml.append("<nav-session-id attribute=\"true\" type=\"uint32\">");
			xml.append(this.navSessionId.longValue());
			xml.append("</nav-session-id>");
		}
		if (this.routeReplyEventId != null) {
			xml.append("<route-reply-event-id attribute=\"true\" type=\"int32\">");
			xml.append(this.routeReplyEventId.intValue());
			xml.append("</route-reply-event-id>");
		}
		if (this.routeRequestEventId != null) {
			xml.append("<route-request-event-id attribute=\"true\" type=\"int32\">");
			xml.append(this.routeRequestEventId.intValue());
			xml.append("</route-request-event-id>");
		}
		if (this.position != null) {
			xml.append(this.position.toXml());
		}
		if (this.trafficAnnouncementInfo != null) {
			xml.append(this.trafficAnnouncementInfo.toXmlString());
		}

		xml.append("</announcement-event>");
		return xml.toString();
	}

	/**
	 * Replaces &, < and > with entity references and copies every other character unchanged, so "A
	 * & B" becomes "A &amp; B". Each input character is visited once, so existing entities are not
	 * escaped twice. Quotes are not escaped, which suits text placed in element content. A null
	 * argument would throw NullPointerException; the caller guards against it.
	 */
	private static String escapeXml(String s) {
		// The initial capacity equals the input length, and the buffer grows when entities
		// lengthen the output.
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	public Position getPosition() {
		return this.position;
	}
}
