package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * Formatted text ("formatted-text"): styled text pieces in reading order.
 */
public class EventLocation {
    private Vector texts = new Vector(1);

    public void addFormattedText(StyledText text) { texts.addElement(text); }

    public void addText(StyledText text) { addFormattedText(text); }

    public int getFormattedTextCount() { return texts.size(); }

    public StyledText getFormattedText(int index) { return (StyledText) texts.elementAt(index); }

    /** The pieces are shared; only the list is new. */
    public EventLocation copy() {
        EventLocation c = new EventLocation();
        c.texts = (Vector) texts.clone();
        return c;
    }

    public boolean equals(Object obj) {
        return obj instanceof EventLocation && texts.equals(((EventLocation) obj).texts);
    }

    public int hashCode() { return texts.hashCode(); }
}
