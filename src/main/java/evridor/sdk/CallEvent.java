/*
 * Converts a call event between its TPS node form and XML text; the only data it carries is an
 * optional analytics event place detail, read from and written to a child element.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class CallEvent
{
    private static final int MAX_ATTR_LEN = 15;
    private static final int MIN_ATTR_LEN = 0;

    private AnalyticsEventPlace detail;

    public static CallEvent fromTps(TpsNode node)
    {
        // A missing node yields null rather than an empty event, so callers must check the result.
        if (node == null)
        {
            return null;
        }

        CallEvent ce = new CallEvent();
        AnalyticsEventPlace ed = AnalyticsEventPlace.fromElement(AttrChild.getChild(node, "analytics-event-place"));
        ce.setDetail(ed);
        return ce;
    }

    public TpsElement toTps()
    {
        TpsElement node = new TpsElement("call-event");

        if (detail != null)
        {
            node.addChild(detail.toElement());
        }
        return node;
    }

    public AnalyticsEventPlace getDetail()
    {
        return detail;
    }

    public void setDetail(AnalyticsEventPlace detail)
    {
        this.detail = detail;
    }

    public String toXml()
    {

        StringBuffer xml = new StringBuffer();

        // Without a detail the output is just the empty wrapper, <call-event
        // attribute="false"></call-event>.
        xml.append("<call-event attribute=\"false\">");

        if (detail != null)
            xml.append(detail.toXml());

        xml.append("</call-event>");

        return xml.toString();
    }

}
