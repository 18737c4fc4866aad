/*
 * Converts an arrival event that holds an optional place between a TpsNode tree and two outputs: a
 * TpsElement and a hand-built XML string. parse reads the "analytics-event-place" child, and
 * toElement and toXmlString each write the place only when it is set.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class ArrivalEvent2 {
	private static final int KIND_ARRIVAL = 11;
	private static final int KIND_NONE = 0;
	private AnalyticsEventPlace place;

	/**
	 * Returns null for a null node; otherwise the place is whatever
	 * AnalyticsEventPlace.fromElement makes of the child lookup.
	 */
	public static ArrivalEvent2 parse(TpsNode element) {
		if (element == null) {
			return null;
		}
		ArrivalEvent2 event = new ArrivalEvent2();
		event.setPlace(AnalyticsEventPlace.fromElement(AttrChild.getChild(
				element, "analytics-event-place")));
		return event;
	}

	public AnalyticsEventPlace getPlace() {
		return this.place;
	}

	public TpsElement toElement() {
		TpsElement analyticsEventElement = new TpsElement("arrival-event");
		if (place != null) {
			analyticsEventElement.addChild(place.toElement());
		}
		return analyticsEventElement;
	}

	public void setPlace(AnalyticsEventPlace place) {
		this.place = place;
	}

	public String toXmlString() {
		StringBuffer stringBuffer = new StringBuffer();
		// Unlike toElement, this output always puts attribute="false" on the root tag.
		stringBuffer.append("<arrival-event attribute=\"false\">");
		if (place != null) {
			stringBuffer.append(place.toXml());
		}
		stringBuffer.append("</arrival-event>");
		return stringBuffer.toString();
	}

}
