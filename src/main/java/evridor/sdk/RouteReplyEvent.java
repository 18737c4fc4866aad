/*
 * Carries a route reply event's distance, duration, navigation session id, route id and route
 * request event id, and converts them from a TpsNode, to a TpsElement and to an XML string. Fields
 * are boxed types or arrays so null can stand for an absent attribute: toNode and toXmlString
 * write only non-null fields, in the same order.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class RouteReplyEvent {
	private Float distance;
	private Integer duration;
	private Long navSessionId;
	private byte[] routeId;
	private Integer routeRequestEventId;
	private static final int typeIdMajor = 82;
	private static final int typeIdMinor = 31;
	
	public static RouteReplyEvent parse(TpsNode httpNode) {
		if (httpNode == null)
			return null;
		RouteReplyEvent rre = new RouteReplyEvent();
		// distance is read without a hasAttr check, unlike the other attributes, so after parse it
		// is never null; the other four stay null when their attribute is missing.
		rre.setDistance(new Float(AttrDoubles.readFloat(httpNode, "distance")));
		if(httpNode.hasAttr("duration")) {
			rre.setDuration(new Integer(AttrInts.read(httpNode, "duration")));
		}
		if(httpNode.hasAttr("nav-session-id")) {
			// Read as a long, which holds any uint32 value such as 4294967295 without going
			// negative; toXmlString labels it uint32.
			rre.setNavSessionId(new Long(TypedAttrReader.read(httpNode, "nav-session-id")));
		}
		if(httpNode.hasAttr("route-id")) {
			// The raw bytes are kept as getAttr returned them; only toXmlString turns them into
			// text.
			byte[] bytes = httpNode.getAttr("route-id");
			rre.setRouteId(bytes);
		}
		if(httpNode.hasAttr("route-request-event-id")) {
			rre.setRouteRequestEventId(new Integer(AttrInts.read(httpNode, "route-request-event-id")));
		}
		return rre;
	}
	
	public TpsElement toNode() {
		TpsElement node = new TpsElement("route-reply-event");
		
		if(distance != null)
			AttrDoubles.write(node, "distance", distance);
		
		if(duration != null)
			AttrInts.write(node, "duration", duration);
		
		if(navSessionId != null)
			TypedAttrReader.write(node, "nav-session-id", navSessionId);
		
		if(routeId != null)
			node.setAttr("route-id", routeId);
		
		if(routeRequestEventId != null)
			AttrInts.write(node, "route-request-event-id", routeRequestEventId);
		
		return node;
	}

	public Integer getDuration() {
		return duration;
	}

	public Long getNavSessionId() {
		return navSessionId;
	}

	public Integer getRouteRequestEventId() {
		return routeRequestEventId;
	}

	public Float getDistance() {
		return distance;
	}

	public void setDistance(Float distance) {
		this.distance = distance;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public void setRouteRequestEventId(Integer routeRequestEventId) {
		this.routeRequestEventId = routeRequestEventId;
	}

	public void setNavSessionId(Long navSessionId) {
		this.navSessionId = navSessionId;
	}

	public void setRouteId(byte[] routeId) {
		this.routeId = routeId;
	}

	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<route-reply-event attribute=\"false\">");
		if(distance != null) {
			sb.append("<distance attribute=\"true\" type=\"float\">");
			// Appended with Java's float formatting, so 12.5f is written as 12.5.
			sb.append(distance.floatValue());
			sb.append("</distance>");
		}
		if(duration != null) {
			sb.append("<duration attribute=\"true\" type=\"int32\">");
			sb.append(duration.intValue());
			sb.append("</duration>");
		}
		if(navSessionId != null) {
			sb.append("<nav-session-id attribute=\"true\" type=\"uint32\">");
			sb.append(navSessionId.longValue());
			sb.append("</nav-session-id>");
		}
		if(routeId != null) {
			// Only this branch needs NavContext to have a session: the binary route id is turned
			// into text by the session's CryptoCodec before it is written.
			CryptoCodec ps = NavContext.getInstance().getSession().getEncoder();
			String strRouteId = ps.encode(routeId);
			sb.append("<route-id attribute=\"true\" type=\"binary\">");
			sb.append(strRouteId);
			sb.append("</route-id>");
		}
		if(routeRequestEventId != null) {
			sb.append("<route-request-event-id attribute=\"true\" type=\"int32\">");
			sb.append(routeRequestEventId.intValue());
			sb.append("</route-request-event-id>");
		}
		sb.append("</route-reply-event>");
		return sb.toString();
	}

	public byte[] getRouteId() {
		return routeId;
	}
}
