package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

/**
 * This class defines a Facebook update event which will be used for analytics
 */

public class FacebookUpdateEvent {

    private static final int HASH_INITIAL = 0;

    private static final int HASH_MULTIPLIER = 37;

    private AnalyticsEventPlace placeEvent;

    /**
     * A null node gives null rather than an empty event.
     */
    public static FacebookUpdateEvent fromTps(TpsNode n) {
        if (n == null) return null;
        FacebookUpdateEvent event = new FacebookUpdateEvent();
        event.setPlaceEvent(AnalyticsEventPlace
                .fromElement(AttrChild.getChild(
                n, "analytics-event-place")));
        return event;
    }

    /**
     * Gets the Place event from a FacebookEvent object.
     * @return AnalyticsEventPlace
     */
    public AnalyticsEventPlace getPlaceEvent() {
        return placeEvent;
    }

    /**
     * Returns a Facebook update event object as a Tps node, ready to be serialized
     * @return TpsElement
     */
    public TpsElement toTps() {
        TpsElement facebookUpdateNode = new TpsElement(
                "facebook-update-event");
        // With no place event the element is written without children.
        if (placeEvent != null) {
            facebookUpdateNode.addChild(placeEvent.toElement());
        }
        return facebookUpdateNode;
    }

    /**
     * Sets a Place event object for the FacebookEvent object
     * @param placeEvent a AnalyticsEventPlace object
     */
    public void setPlaceEvent(AnalyticsEventPlace placeEvent) {
        this.placeEvent = placeEvent;
    }


    /**
     * Returns an xml string for the Facebook event
     * @return String
     */
    public String toXml() {
        // Produces <facebook-update-event attribute="false">, then the place event XML if set,
        // then the closing tag; toTps sets no such attribute.
        StringBuffer sb = new StringBuffer();
        sb
                .append(
                        '<')
                .append(
                        "facebook-update-event")
                .append(
                        ' ')
                .append("attribute=\"false\"")
                .append('>');

        if (placeEvent != null) {
            sb.append(placeEvent.toXml());
        }
        sb.append("</")
                .append("facebook-update-event")
                .append('>');
        return sb.toString();
    }

}
