/*
 * Holds an optional analytics event place and converts it to and from a TPS element named
 * reveal-description-event and an XML string.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.ElementAttr;

public class RevealDescription {
    private static final int FLAGS  = 0;
    private static final int TYPE_ID = 81;
    
    
	private AnalyticsEventPlace analyticsEvent;

	public static RevealDescription fromTpsNode(TpsNode node) {
		// A null node gives null; otherwise the event is whatever AnalyticsEventPlace.fromElement
		// returns for the analytics-event-place child.
		if (node == null) {
			return null;
		}
		RevealDescription description = new RevealDescription();
		description.setAnalyticsEvent(AnalyticsEventPlace.fromElement(ElementAttr.getElement(node, "analytics-event-place")));
		return description;
	}
	
	public AnalyticsEventPlace getAnalyticsEvent() {
		return this.analyticsEvent;
	}

	public TpsElement toTpsNode() {
		TpsElement element = new TpsElement("reveal-description-event");

		// Without an event the element has no children.
		if (this.analyticsEvent != null)
			element.addChild(this.analyticsEvent.toElement());

		return element;
	}

	public void setAnalyticsEvent(AnalyticsEventPlace analyticsEvent) {
		this.analyticsEvent = analyticsEvent;
	}

	public String toXml() {
		StringBuffer buf = new StringBuffer();

		// The wrapper tags are always written, so an empty description still yields an element.
		buf.append("<reveal-description-event attribute=\"false\">");

		if (this.analyticsEvent != null) {
			buf.append(this.analyticsEvent.toXml());
		}

		buf.append("</reveal-description-event>");
		return buf.toString();

	}

}
