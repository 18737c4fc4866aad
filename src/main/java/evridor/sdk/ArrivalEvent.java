/*
 * Holds an optional arrival record of a place, a navigation session id, a raw-byte route id and a
 * route request event id, and converts it to and from a TPS element and to an XML string.
 * fromAttributes and toElement use the same attribute names and child element, so an event read
 * from a node can be written back the same way. toXml emits each field as a tagged element
 * instead, and encodes the route id with the encoder of the session held by NavContext.
 */
package evridor.sdk;

/**
 * ArrivalEvent class
 */
public class ArrivalEvent {

    private static final int RETRY_LIMIT = 10;
    private static final int BATCH_SIZE = 7;

    private AnalyticsEventPlace place;
    private Long navSessionId;
    private byte[] routeId;
    private Integer routeRequestEventId;
    
    /**
     * A null node gives null rather than an empty event; each attribute is copied only when
     * present, so absent ones stay null, while place takes whatever the child lookup returns.
     */
    public static ArrivalEvent fromAttributes(com.jalnetec.tps.TpsNode n) {
        if (n == null) {
            return null;
        }
        ArrivalEvent e = new ArrivalEvent();
        e.setPlace(AnalyticsEventPlace.fromElement(
                com.jalnetec.tps.attrio.AttrChild.getChild(n, "analytics-event-place")));
        if (n.hasAttr("nav-session-id")) {
            // The unsigned 32-bit value is kept in a Long because values above 2147483647 do not
            // fit in an int.
            e.setNavSessionId(new Long(
                    com.jalnetec.tps.attrio.TypedAttrReader.getUint32(n, "nav-session-id")));
        }
        if (n.hasAttr("route-id")) {
            e.setRouteId(n.getAttr("route-id"));
        }
        if (n.hasAttr("route-request-event-id")) {
            e.setRouteRequestEventId(new Integer(
                    com.jalnetec.tps.attrio.Int32Attr.getInt32(n, "route-request-event-id")));
        }
        return e;
    }

    public AnalyticsEventPlace getPlace() {
        return place;
    }

    public com.jalnetec.tps.TpsElement toElement() {
         com.jalnetec.tps.TpsElement n = new com.jalnetec.tps.TpsElement("arrival-event");
        // Null fields are skipped, so reading this element back through fromAttributes leaves them
        // null again.
        if (place != null) {
            n.addChild(place.toElement());
        }
        if (navSessionId != null) {
            com.jalnetec.tps.attrio.TypedAttrReader.putUint32(n, "nav-session-id", navSessionId);
        }
        if (routeId != null) {
            n.setAttr("route-id", routeId);
        }

        if (routeRequestEventId != null) {
            com.jalnetec.tps.attrio.Int32Attr
                    .putInt32(n, "route-request-event-id", routeRequestEventId);
        }

        return n;
    }

    public Long getNavSessionId() {
        return navSessionId;
    }

    public Integer getRouteRequestEventId() {
        return routeRequestEventId;
    }

    public void setPlace(AnalyticsEventPlace place) {
        this.place = place;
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

    public String toXml() {
        StringBuffer b = new StringBuffer();
        b.append("<arrival-event attribute=\"false\">");
        if (navSessionId != null) {
            b.append("<nav-session-id attribute=\"true\" type=\"uint32\">");
            b.append(navSessionId.longValue());
            b.append("</nav-session-id>");
        }
        if (routeId != null) {
            // Raw bytes cannot go into XML text directly, so they are encoded through the current
            // session's encoder before being appended.
            String routeIdEncoded = NavContext.getInstance()
                    .getSession().getEncoder().encode(routeId);

            b.append("<route-id attribute=\"true\" type=\"binary\">");
            b.append(routeIdEncoded);
            b.append("</route-id>");
        }
        if (routeRequestEventId != null) {
            b.append("<route-request-event-id attribute=\"true\" type=\"int32\">");
            b.append(routeRequestEventId.intValue());
            b.append("</route-request-event-id>");
        }
        // The place's XML is nested after the attribute tags, inside the closing arrival-event
        // tag.
        if (place != null) {
            b.append(place.toXml());
        }
        b.append("</arrival-event>");
        return b.toString();
    }

    /**
     * Returns the stored array itself, so changes made to it by a caller also change this event.
     */
    public byte[] getRouteID() {
        return routeId;

    }
}
