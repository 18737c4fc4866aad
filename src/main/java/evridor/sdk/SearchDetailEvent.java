/*
 * Wraps one AnalyticsEventPlace under a search-detail-event element and converts it to and from a
 * TPS node and an XML string.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class SearchDetailEvent {
    
    private static final int ID_TAG         = 87;
    
    private static final int SCHEMA_VERSION = 0;
    
    private AnalyticsEventPlace   event;

    
    /**
     * A null node gives null. The event is built from the analytics-event-place child through
     * AnalyticsEventPlace.fromElement.
     */
    public static SearchDetailEvent fromXml(TpsNode node) {
        
        if (node == null)
            return null;
        
        SearchDetailEvent o = new SearchDetailEvent();
        o.setEvent(AnalyticsEventPlace.fromElement(AttrChild.getChild(
                node, "analytics-event-place"))); //$NON-NLS-1$
        return o;
    }
    
    public AnalyticsEventPlace getEvent() {
        return event;
    }
    
    public TpsElement toElement() {
        TpsElement node = new TpsElement("search-detail-event"); //$NON-NLS-1$
        // A null event leaves the element without children, matching toXmlString, which then emits
        // only the open and close tags.
        if (event != null)
            node.addChild(event.toElement());
        return node;
    }
    
    public void setEvent(AnalyticsEventPlace event) {
        this.event = event;
    }
    
    public String toXmlString() {
        StringBuffer s = new StringBuffer();
        s.append("<search-detail-event attribute=\"false\">");
        // The nested text comes from event.toXml, while toElement uses event.toElement, so the two
        // serialized forms are built by separate paths and a change to one does not reach the
        // other.
        if (event != null)
            s.append(event.toXml());
        s.append("</search-detail-event>");
        return s.toString();
    }
    
}
