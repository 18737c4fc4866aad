package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

/**
 * Container class to encapsulate information needed for a route request event.
 */
public class RouteRequestEvent {
    private static final int EVENT_TYPE_ID = 83;
    private static final int EVENT_VERSION = 3;
    private Long navSessionId;
    private AnalyticsEvent destination;
    private AnalyticsEvent3 origin;
    private String reason;

    /**
     * Constructs this object from a TPS node; returns null for a null node.
     */
    public static RouteRequestEvent fromElement(TpsNode root) {
        if (root == null) {
            return null;
        }

        RouteRequestEvent rev = new RouteRequestEvent();

        // navigation destination
        TpsNode navOriginElem = AttrChild.g(root,
                "analytics-event-destination");
        // The destination child is parsed as AnalyticsEvent and the origin child as
        // AnalyticsEvent3; swapping the two calls would not match the setter types.
        AnalyticsEvent navOrigin = AnalyticsEvent.fromXml(navOriginElem);
        rev.setDestination(navOrigin);
        // navigation origin
        TpsNode navDestinationElem = AttrChild.g(root,
                "analytics-event-origin");
        AnalyticsEvent3 navDestination = AnalyticsEvent3.parse(navDestinationElem);
        rev.setOrigin(navDestination);

        // nav session id
        if (root.hasAttr("nav-session-id")) {
            // Set only when the attribute exists, so a missing id leaves navSessionId null rather
            // than zero.
            long id = TypedAttrReader.o(root, "nav-session-id");
            rev.setNavSessionId(new Long(id));
        }

        // analytics reason
        rev.setReason(AttrStrings.q(root, "reason"));
        return rev;
    }

    /**
     * Writes this object to a TPS element named "route-request-event".
     */
    public TpsElement toElement() {
        // Null fields are left out entirely. Children come first, destination then origin,
        // followed by the session id and reason attributes.
        TpsElement root = new TpsElement("route-request-event");

        // navigation destination
        if (destination != null) {
             root.addChild(destination.toElement());
        }

        // navigation origin
        if (origin != null) {
             root.addChild(origin.toElement());
        }

        // nav session id
        if (navSessionId != null) {
            TypedAttrReader.a(root, "nav-session-id",
                    navSessionId);
        }

        // analytics reason
        if (reason != null) {
            AttrStrings.b(root, "reason", reason);
        }
        return root;
    }

    /**
     * @return the navSessionId
     */
    public Long getNavSessionId() {
        return navSessionId;
    }

    /**
     * @return the destination
     */
    public AnalyticsEvent getDestination() {
        return destination;
    }

    /**
     * @return the origin
     */
    public AnalyticsEvent3 getOrigin() {
        return origin;
    }

    /**
     * @param destination the destination to set
     */
    public void setDestination(AnalyticsEvent destination) {
        this.destination = destination;
    }

    /**
     * @param origin the origin to set
     */
    public void setOrigin(AnalyticsEvent3 origin) {
        this.origin = origin;
    }

    /**
     * @param reason the reason to set
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * @return the reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * @param navSessionId the navSessionId to set
     */
    public void setNavSessionId(Long navSessionId) {
        this.navSessionId = navSessionId;
    }

    /**
     * Writes in a different order from toElement: session id, reason, then destination and origin.
     */
    public String toXml() {
        StringBuffer buf = new StringBuffer();
        buf.append("<route-request-event")
            .append(" attribute=\"false\">");
        // The session id element is omitted when null; the nested events likewise follow only when
        // present.
        if (navSessionId != null) {
            buf.append("<nav-session-id attribute=\"true\" type=\"uint32\">")
                .append(navSessionId.longValue())
                .append("</nav-session-id>");
        }

        // Unlike toElement, reason is always written here, and a null reason becomes an empty
        // reason element.
        String r = reason;
        if (reason == null) {
            r = "";
        }
        buf.append("<reason attribute=\"true\" type=\"string\">")
            .append(r)
            .append("</reason>");

        if (destination != null) {
            buf.append(destination.toXmlString());
        }
        if (origin != null) {
            buf.append(origin.toXml());
        }

        // The closing tag is always written, matching the opening tag even when every field is
        // null.
        buf.append("</route-request-event>");
        return buf.toString();
    }
}
