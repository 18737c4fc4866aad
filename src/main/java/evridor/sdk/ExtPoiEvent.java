/*
 * Carries an analytics place and a name, and converts them between tps nodes and XML text. `parse`
 * reads the "analytics-event-place" child and the "name" string. `toNode` writes an "extpoi-event"
 * element with each field that is set, and `toXmlString` renders the same data as tagged text.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

public class ExtPoiEvent {
    private static final int FORMAT_CODE = 36;
    private static final int FORMAT_VERSION = 1;
    private AnalyticsEventPlace place;
    private String name;

    /**
     * Returns null for a null node; otherwise each field gets whatever the attribute helpers
     * return for that entry.
     */
    public static ExtPoiEvent parse(TpsNode tpsNode) {
        if (tpsNode == null) {
            return null;
        }
        ExtPoiEvent extPoiEvent = new ExtPoiEvent();
        extPoiEvent.setPlace(AnalyticsEventPlace.fromElement(AttrChild.getChild(tpsNode, "analytics-event-place")));
        extPoiEvent.setName(AttrStrings.getString(tpsNode, "name"));
        return extPoiEvent;
    }

    public AnalyticsEventPlace getPlace() {
        return this.place;
    }

    public TpsElement toNode() {
        TpsElement writer = new TpsElement("extpoi-event");
        // Null fields are left out of the element, unlike the XML form, which always writes a name
        // tag.
        if (this.place != null) {
            writer.addChild(this.place.toElement());
        }
        String name = this.name;
        if (name != null) {
            AttrStrings.putString(writer, "name", name);
        }
        return writer;
    }

    public void setPlace(AnalyticsEventPlace placeEvent) {
        this.place = placeEvent;
    }

    public String getName() {
        return this.name;
    }

    public String toXmlString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<extpoi-event attribute=\"false\">");
        String name = this.name;
        stringBuffer.append("<name attribute=\"true\" type=\"string\">");
        // A null name becomes an empty name tag. In this output the name precedes the place, the
        // reverse of the order in `toNode`.
        if (name == null) {
            name = "";
        }
        stringBuffer.append(name);
        stringBuffer.append("</name>");
        if (this.place != null) {
            stringBuffer.append(this.place.toXml());
        }
        stringBuffer.append("</extpoi-event>");
        return stringBuffer.toString();
    }

    public void setName(String name) {
        this.name = name;
    }
}
