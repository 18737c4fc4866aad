package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class SearchDetailEvent {
    
    private static final int ID_TAG         = 87;
    
    private static final int SCHEMA_VERSION = 0;
    
    private AnalyticsEvent   event;

    
    /**
     * A null node gives null. The event is built from the analytics-event-place child through
     * AnalyticsEvent.fromElement.
     */
    public static SearchDetailEvent fromXml(TpsNode node) {
        
        if (node == null)
            return null;
        
        SearchDetailEvent o = new SearchDetailEvent();
        o.setEvent(AnalyticsEvent.fromXml(AttrChild.getChild(
                node, "analytics-event-place"))); //$NON-NLS-1$
        return o;
    }
    
    public AnalyticsEvent getEvent() {
        return event;
    }
    
    public TpsElement toElement() {
        TpsElement node = new TpsElement("search-detail-event"); //$NON-NLS-1$
        // With no event, both toElement and toXmlString emit an empty search-detail-event wrapper.
        if (event != null)
            node.addChild(event.toElement());
        return node;
    }
    
    public void setEvent(AnalyticsEvent event) {
        this.event = event;
    }
    
    public String toXmlString() {
        StringBuffer s = new StringBuffer();
        s.append("<search-detail-event attribute=\"false\">");
        if (event != null)
            s.append(event.toXmlString());
        s.append("</search-detail-event>");
        return s.toString();
    }
    
}
