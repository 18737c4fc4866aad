package evridor.sdk;

/**
 * The document handed to the analytics engine: one analytics event inside an analytics-events
 * element, in the same markup as the event's own toXmlString.
 */
public class EventEnvelope {
    private AnalyticsEvent2 event;

    public void setEvent(AnalyticsEvent2 event) {
        this.event = event;
    }

    public String toXmlString() {
        return "<analytics-events attribute=\"false\">" + (event == null ? "" : event.toXmlString())
                + "</analytics-events>";
    }
}
