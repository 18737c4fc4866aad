package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

/**
 * Internal class for generating analytics server log entry
 */
public class ImpressionEvent {
    private static final int EVENT_X = 49;
    private static final int EVENT_Y = 0;
    private AnalyticsEventPlace place;
    
    /**
     * Parse from a TPS XML buffer
     * @param parent TPS xml parent node
     * @hide
     */
    public static ImpressionEvent parse(TpsNode parent) {
        // Returns null only for a null parent. The place child is passed to AnalyticsEventPlace.fromElement
        // without a check.
        if (parent == null) return null;
        ImpressionEvent event = new ImpressionEvent();
        TpsNode node = AttrChild.getChild(parent, "analytics-event-place");
        AnalyticsEventPlace place = AnalyticsEventPlace.fromElement(node);
        event.setPlace(place);
        return event;
    }
    
    public AnalyticsEventPlace getPlace() { return place; }
    
    /**
     * Convert ImpressionEvent to TpsElement
     * @hide
     */
    public TpsElement toTpsElement() {
        TpsElement e = new TpsElement("impression-event");
        // The place is optional. Without it, the element has no children.
        if (place != null) {
            e.addChild(place.toElement());
        }
        return e;
    }
    
    /**
     * Set impression place.
     * @param place The impression place
     */
    public void setPlace(AnalyticsEventPlace place) {
        this.place = place;
    }
    
    /**
     * Convert ImpressionEvent instance to XML buffer for logging to server
     * @hide
     */
    public String toXmlString() {
        StringBuffer buf = new StringBuffer();
        // Same shape as toTpsElement. Without a place, the output is an empty impression-event
        // element.
        buf.append("<impression-event attribute=\"false\">");
        if (place != null) {
            buf.append(place.toXml());
        }
        buf.append("</impression-event>");
        return buf.toString();
    }
}
