/*
 * Reads and writes a nav-invocation-event entry that holds either a UseNavigator child or an
 * AppDiscovery child, never both. The platform, carrier and sdk-version attributes are kept in
 * sessionId, carrier and referenceId. parse reads these attributes from the child element and
 * toElement writes them onto the child, but toXmlString writes them onto the outer element
 * instead.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * The "nav-invocation-event" analytics entry: a use-navigator (destination + route style) or an app-discovery
 * child that carries the platform (session id), carrier and sdk-version (reference id) attributes, as
 * AnalyticsEventsRequest writes them.
 */
public class NavInvocationEvent2 {
    private UseNavigator navigator;
    private AppDiscovery discovery;
    private String sessionId = "", carrier = "", referenceId = "";

    public static NavInvocationEvent2 parse(TpsNode parent) {
        if (parent == null) return null;
        NavInvocationEvent2 event = new NavInvocationEvent2();
        // use-navigator wins when both children exist, and app-discovery is looked up only when it
        // is absent.
        TpsNode child = AttrChild.getChild(parent, "use-navigator");
        if (child != null) {
            event.setPlace(UseNavigator.fromTps(child));
        } else {
            child = AttrChild.getChild(parent, "app-discovery");
            // If app-discovery is missing as well, child stays null, so the three attributes keep
            // their empty-string defaults.
            event.setPlace(AppDiscovery.fromElement(child));
        }
        if (child != null) {
            event.setSessionId(AttrStrings.getString(child, "platform"));
            event.setCarrier(AttrStrings.getString(child, "carrier"));
            event.setReferenceId(AttrStrings.getString(child, "sdk-version"));
        }
        return event;
    }

    /**
     * Each setPlace overload clears the other kind of child, which keeps at most one set.
     */
    public void setPlace(UseNavigator navigator) { this.navigator = navigator; this.discovery = null; }
    public void setPlace(AppDiscovery discovery) { this.discovery = discovery; this.navigator = null; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setCarrier(String carrier) { this.carrier = carrier; }
    public void setReferenceId(String referenceId) { this.referenceId = referenceId; }

    public TpsElement toElement() {
        TpsElement e = new TpsElement("nav-invocation-event");
        // When neither child is set, the element gets no child and the three attributes are not
        // written at all.
        TpsElement child = navigator != null ? navigator.toTps() : discovery != null ? discovery.toElement() : null;
        if (child != null) {
            AttrStrings.setString(child, "platform", sessionId);
            AttrStrings.setString(child, "carrier", carrier);
            AttrStrings.setString(child, "sdk-version", referenceId);
            e.addChild(child);
        }
        return e;
    }

    public String toXmlString() {
        return "<nav-invocation-event platform=\"" + sessionId + "\" carrier=\"" + carrier + "\" sdk-version=\""
                + referenceId + "\">" + (navigator != null ? navigator.toXml() : discovery != null ? discovery.toXmlString() : "")
                + "</nav-invocation-event>";
    }
}
