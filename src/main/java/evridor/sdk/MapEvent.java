/*
 * Reads and writes a map-event entry holding at most one AnalyticsEventPlace, either as a
 * TpsElement tree or as a markup string.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

/**
 * The "map-event" analytics entry (a place shown on the map, AnalyticsReporter event 3): one optional place.
 */
public class MapEvent {
    private AnalyticsEventPlace place;

    public static MapEvent parse(TpsNode parent) {
        // A null parent yields null rather than an empty event.
        if (parent == null) return null;
        MapEvent event = new MapEvent();
        event.setPlace(AnalyticsEventPlace.fromElement(AttrChild.getChild(parent, "analytics-event-place")));
        return event;
    }

    public void setPlace(AnalyticsEventPlace place) { this.place = place; }

    public TpsElement toElement() {
        TpsElement e = new TpsElement("map-event");
        // With no place, both toElement and toXmlString produce an empty map-event element.
        if (place != null) e.addChild(place.toElement());
        return e;
    }

    public String toXmlString() {
        return "<map-event>" + (place != null ? place.toXml() : "") + "</map-event>";
    }
}
