/*
 * Wraps one optional analytics place event in a weburl-event element. parse reads it from a TPS
 * node, toNode builds the node, and toXmlString produces the same structure as text.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class WebUrlEvent
{

	private AnalyticsEventPlace placeEvent;
    private static final int EVENT_CODE = 0x6F;
    private static final int EVENT_VERSION = 0;

    public WebUrlEvent()
    {
    }

    public static WebUrlEvent parse(TpsNode node)
    {
        // Returns null for a null node. A node without the analytics-event-place child still
        // yields an event, whose place is whatever fromElement returns for the missing child.
        if(node == null)
            return null;
        WebUrlEvent event = new WebUrlEvent();
        event.setPlaceEvent(AnalyticsEventPlace.fromElement(AttrChild.getChild(node, "analytics-event-place")));
        return event;
    }

    public AnalyticsEventPlace getPlaceEvent()
    {
        return placeEvent;
    }

    public TpsElement toNode()
    {
        TpsElement element = new TpsElement("weburl-event");
        // An event with no place produces an empty weburl-event element, as toXmlString also does.
        if(placeEvent != null)
            element.addChild(placeEvent.toElement());
        return element;
    }

    public void setPlaceEvent(AnalyticsEventPlace event)
    {
        placeEvent = event;
    }
    
    public String toXmlString()
    {
    	StringBuffer sb = new StringBuffer();
    	sb.append("<weburl-event attribute=\"false\">");
    	if(placeEvent != null)
    		sb.append(placeEvent.toXml());
    	sb.append("</weburl-event>");
    	return sb.toString();
    }
}
