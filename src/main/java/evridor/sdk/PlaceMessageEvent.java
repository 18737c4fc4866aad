/*
 * Wraps a single analytics-event-place child, converting it between TPS nodes and this object and
 * rendering it as XML. fromTps reads the child. toTps and toXml each emit a "place-message-event"
 * wrapper that contains the child only when one is set.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class PlaceMessageEvent {
	private static final int TYPE_CODE = 73;
	private static final int FLAG_CODE = 0;
	private AnalyticsEventPlace placeMessage;

	/**
	 * Returns null for a null node; the child lookup result goes unchecked to
	 * AnalyticsEventPlace.fromElement.
	 */
	public static PlaceMessageEvent fromTps(TpsNode node) {
		if (node == null) {
			return null;
		}
		PlaceMessageEvent messageEvent = new PlaceMessageEvent();
		messageEvent.setPlaceMessage(AnalyticsEventPlace.fromElement((
				AttrChild.getChild(node, "analytics-event-place"))));
		return messageEvent;
	}

	public AnalyticsEventPlace getPlaceMessage() {
		return placeMessage;
	}

	/**
	 * With no place message set, this returns an empty wrapper element.
	 */
	public TpsElement toTps() {
		TpsElement node = new TpsElement("place-message-event");

		if (placeMessage != null) {
			node.addChild(placeMessage.toElement());
		}

		return node;
	}

	public void setPlaceMessage(AnalyticsEventPlace placeMessage) {
		this.placeMessage = placeMessage;
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer();

		xml.append("<place-message-event attribute=\"false\">");

		if (placeMessage != null) {
			xml.append(placeMessage.toXml());
		}

		xml.append("</place-message-event>");

		return xml.toString();
	}
	
}
