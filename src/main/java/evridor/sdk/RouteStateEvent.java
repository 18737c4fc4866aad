/*
 * Holds one route state event and converts it between three forms: a TPS node read by fromElement,
 * a TPS element built by toElement, and an XML string built by toXml. Every scalar field is a
 * boxed value or a reference that stays null when the source lacks it, and both writers skip null
 * fields, except that toXml always writes a state element. Displayed-content children and an
 * optional position are kept next to the attributes and written as child elements. Apart from
 * addChild, which appends, the setters overwrite fields one at a time with no checks.
 */
package evridor.sdk;

import java.util.Enumeration;
import java.util.Vector;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class RouteStateEvent {

    private static final int SERIAL_VERSION = 255;
    private static final int SERIAL_ID = 0x55;

    /**
     * Holds DisplayedContent objects only; toElement and toXml cast each entry to that type.
     */
    private Vector children = new Vector();
    private Float distance;
    private Float distanceTraveled;
    private Integer duration;
    private Long navSessionId;
    private Position position;
    private byte[] routeId;
    private Integer routeReplyEventId;
    private Integer routeRequestEventId;
    private String state;

    public RouteStateEvent() {
    }

    public static RouteStateEvent fromElement(TpsNode node) {
        if (null == node) {
            return null;
        }
        RouteStateEvent event = new RouteStateEvent();
        // Every content-displayed child is read, in node order, and appended, so repeated calls on
        // one event would append again.
        Enumeration children = node.findChild("content-displayed");
        while (children.hasMoreElements()) {
            event.addChild(DisplayedContent.fromXml((TpsNode) children
                    .nextElement()));
        }

        // The two distances are read only when present and wrapped in a new Float. Absent ones
        // stay null, so toElement leaves them out.
        if (node.hasAttr("distance")) {
            event.setDistance(new Float(AttrDoubles.getFloat(node, "distance")));
        }

        if (node.hasAttr("distance-traveled")) {
            event
                    .setDistanceTraveled(new Float(AttrDoubles.getFloat(node,
                            "distance-traveled")));
        }
        if (node.hasAttr("duration")) {
            event.setDuration(new Integer(AttrInts.getInt(node,
                    "duration")));
        }
        if (node.hasAttr("nav-session-id")) {
            event.setNavSessionId(new Long(TypedAttrReader.getLong(node,
                    "nav-session-id")));
        }

        // Set even when the node has no position child, with whatever Position.fromResponse
        // returns for that case.
        event.setPosition(Position.fromResponse(AttrChild.getChild(
                node, "position")));
        if (node.hasAttr("route-id")) {
            event.setRouteId(node.getAttr("route-id"));
        }
        if (node.hasAttr("route-reply-event-id")) {
            event.setRouteReplyEventId(new Integer(
                    AttrInts.getInt(node, "route-reply-event-id")));
        }
        if (node.hasAttr("route-request-event-id")) {
            event.setRouteRequestEventId(new Integer(AttrInts
                    .getInt(node, "route-request-event-id")));
        }

        // Read without a presence check, unlike the numeric attributes, so an absent state comes
        // back as whatever AttrStrings.getString returns for a missing attribute.
        event.setState(AttrStrings.getString(node, "state"));

        return event;
    }

    public TpsElement toElement() {
        TpsElement message = new TpsElement("route-state-event");
        // Children are written first, then the attributes, then the position as a child element
        // built by buildQuery.
        for (int i = 0; i < this.children.size(); i++) {
            message.addChild(((DisplayedContent) this.children.elementAt(i))
                    .toElement());
        }

        if (distance != null) {
            AttrDoubles.setFloat(message, "distance", this.distance);
        }
        if (distanceTraveled != null) {
            AttrDoubles
                    .setFloat(message, "distance-traveled", this.distanceTraveled);
        }
        if (duration != null) {
            AttrInts.setInt(message, "duration", this.duration);
        }
        if (navSessionId != null) {
            TypedAttrReader
                    .setLong(message, "nav-session-id", this.navSessionId);
        }
        if (null != position) {
            message.addChild(position.buildQuery());
        }

        if (routeId != null) {
            message.setAttr("route-id", this.routeId);
        }
        if (routeReplyEventId != null) {
            AttrInts.setInt(message, "route-reply-event-id",
                    this.routeReplyEventId);
        }
        if (routeRequestEventId != null) {
            AttrInts.setInt(message, "route-request-event-id",
                    this.routeRequestEventId);
        }
        if (state != null) {
            AttrStrings.setString(message, "state", this.state);
        }

        return message;
    }

    public Integer getDuration() {
        return duration;
    }

    public Long getNavSessionId() {
        return navSessionId;
    }

    public Integer getRouteReplyEventId() {
        return routeReplyEventId;
    }

    public Integer getRouteRequestEventId() {
        return routeRequestEventId;
    }

    public Float getDistance() {
        return distance;
    }

    /**
     * Returns the Vector itself, so elements added through it show up in toElement and toXml.
     */
    public Vector getChildren() {
        return children;
    }

    public Float getDistanceTraveled() {
        return distanceTraveled;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void addChild(DisplayedContent child) {
        this.children.addElement(child);
    }

    public void setDistanceTraveled(Float distanceTraveled) {
        this.distanceTraveled = distanceTraveled;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setRouteReplyEventId(Integer routeReplyEventId) {
        this.routeReplyEventId = routeReplyEventId;
    }

    public String getState() {
        return state;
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

    /**
     * Fields are written as child tags with attribute and type markers: floats print through Java
     * string conversion, so distance 12.5 gives <distance attribute="true"
     * type="float">12.5</distance>, and routeId is written as text by the session encoder.
     */
    public String toXml() {
    	StringBuffer sb = new StringBuffer();
        String value = null;
        sb.append("<route-state-event attribute=\"false\">");

        if (distance != null) {
        	sb.append("<distance attribute=\"true\" type=\"float\">");
        	value = distance.floatValue()+"";
            sb.append(value);
            sb.append("</distance>");
        }
        if (distanceTraveled != null) {
        	sb.append("<distance-traveled attribute=\"true\" type=\"float\">");
        	value = distanceTraveled.floatValue()+"";
            sb.append(value);
            sb.append("</distance-traveled>");
        }
        if (duration != null) {
        	sb.append("<duration attribute=\"true\" type=\"int32\">");
        	value = duration.intValue()+"";
            sb.append(value);
            sb.append("</duration>");
        }
        if (navSessionId != null) {
        	// The tag is labelled uint32 while the value is printed from the Long, so any value
        	// held in the field is printed as it is.
        	sb.append("<nav-session-id attribute=\"true\" type=\"uint32\">");
        	value = navSessionId.longValue()+"";
            sb.append(value);
            sb.append("</nav-session-id>");
        }
        if (routeId != null) {
        	sb.append("<route-id attribute=\"true\" type=\"binary\">");
        	value = (InternalManager.getInstance().getSession().getEncoder()).encode(routeId);
            sb.append(value);
            sb.append("</route-id>");
        }
        if (routeReplyEventId != null) {
        	sb.append("<route-reply-event-id attribute=\"true\" type=\"int32\">");
        	value = routeReplyEventId.intValue()+"";
            sb.append(value);
            sb.append("</route-reply-event-id>");
        }
        if (routeRequestEventId != null) {
        	sb.append("<route-request-event-id attribute=\"true\" type=\"int32\">");
        	value = routeRequestEventId.intValue()+"";
            sb.append(value);
            sb.append("</route-request-event-id>");
        }
        // Unlike the other fields, state is always written; a null state gives an empty <state>
        // element.
        if (state != null) {
        	sb.append("<state attribute=\"true\" type=\"string\">");
        	value = state;
        } else {
        	sb.append("<state attribute=\"true\" type=\"string\">");
        	value = "";        	
        }
        sb.append(value);
        sb.append("</state>");
        
        // Here children and position come after the attributes, in the reverse of toElement's
        // order.
        for (int i = 0; i < children.size(); i++) {
        	DisplayedContent child = (DisplayedContent) this.children.elementAt(i);
        	sb.append(child.toXmlString());
        }
        
        if (position != null) {
        	sb.append(position.toXml());
        }
        
        sb.append("</route-state-event>");
        return sb.toString();
    }

    public byte[] getRouteId() {
        return routeId;
    }

    public Position getPosition() {
        return position;
    }

    public void setState(String state) {
        this.state = state;
    }
}
