package evridor.sdk;

/**
 * Data Model for analytics event
 */
public class AnalyticsEvent
{
    /**
     * The place of the analytics event
     */
    private AnalyticsEventPlace      place;
    
    private final static int NONE_TYPE    = 0;
    private final static int DEFAULT_TYPE = 4;

    /**
     * This function is used to construct <code>AnalyticsEvent</code> object
     * from a TPS element.
     * 
     * @param anElement
     *            The xml element node with tag of
     *            <code>analytics-event-destination</code>
     */
    public static AnalyticsEvent fromXml(com.jalnetec.tps.TpsNode anElement)
    {
        // A null element gives a null event rather than an empty one.
        if (anElement == null)
            return null;
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        // The place is read from the child "analytics-event-place" of the given element.
        AnalyticsEventPlace place = AnalyticsEventPlace.fromElement(com.jalnetec.tps.attrio.AttrChild.getChild(anElement,
                "analytics-event-place"));
        analyticsEvent.setPlace(place);
        return analyticsEvent;
    }
    
    /**
     * The get method for property place
     */
    public AnalyticsEventPlace getPlace()
    {
        return place;
    }
    
    /**
     * This function is used to convert <code>AnalyticsEvent</code> object to
     * a <code>wqumyihhna</code> element.
     * 
     * @return The instance of <code>wqumyihhna</code> object
     */
    public com.jalnetec.tps.TpsElement toElement()
    {
        com.jalnetec.tps.TpsElement dest = new com.jalnetec.tps.TpsElement("analytics-event-destination");
        // A null place produces an empty destination element.
        if (place != null)
        {
            dest.addChild(place.toElement());
        }
        return dest;
    }
    
    /**
     * The set method of property <code>place</code>
     */
    public void setPlace(AnalyticsEventPlace place)
    {
        this.place = place;
    }

    /**
     * The text form carries attribute="false", which toElement does not set, so the two outputs
     * differ. With no place, it is only the open and close tags.
     */
    public String toXmlString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<analytics-event-destination attribute=\"false\">");
        if (place != null)
        {
            sb.append(place.toXml());
        }
        sb.append("</analytics-event-destination>");
        return sb.toString();
    }
}
