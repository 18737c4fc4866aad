package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

/**
 * Wraps one optional AnalyticsEventPlace as an "analytics-event-origin" element.
 */
public class AnalyticsEvent3 {

    private AnalyticsEventPlace place;

    private final static int typeCode = 5;
    private final static int defaultCode = 0;
    
    /**
     * Parses the analytics event origin from its analytics event place child
     * @param node element to parse, may be null
     * @see TpsElement
     */
    public static AnalyticsEvent3 parse(TpsNode node) {
    	// A null node yields null rather than an empty event.
    	if (node==null) 
    		return null;
    	
    	AnalyticsEvent3 evt=new AnalyticsEvent3();
    	// Whatever fromElement returns for a missing "analytics-event-place" child is stored
    	// unchanged.
    	AnalyticsEventPlace tmpPlace= AnalyticsEventPlace.fromElement(AttrChild.getChild(node, "analytics-event-place")); 
    	evt.setPlace(tmpPlace);
    	return evt;
    }

    /**
     * Returns the analytics event place
     * @return AnalyticsEventPlace 
     */
    public AnalyticsEventPlace getPlace() {
        return place;
    }
    
    /**
     * Returns the analytics event origin in Tps form
     * @return TpsNode 
     */
    public TpsNode toElement(){
        TpsElement retval= new TpsElement("analytics-event-origin");
        // With no place the element is written with no children.
        if (place != null)
            retval.addChild(place.toElement());
        return retval;    	
    }
    
    /**
     * Sets the analytics event place
     * @param place
     * @see AnalyticsEventPlace
     */   
    public void setPlace(AnalyticsEventPlace place) {
        this.place=place;
    }    
    
    /**
     * Returns the analytics event origin in Xml form
     * @return String 
     */
    public String toXml() {
    	StringBuffer b = new StringBuffer();
    	
    	b.append("<");
    	b.append("analytics-event-origin");
    	// The element is always marked attribute="false"; the place XML is nested only when set.
    	b.append(" attribute=\"");
    	b.append(false);
    	b.append("\">");
    	if (place != null) {
    		b.append(place.toXml());
    	}
    	b.append("</");
    	b.append("analytics-event-origin");
    	b.append(">");

    	return b.toString();
	}        
    
}
