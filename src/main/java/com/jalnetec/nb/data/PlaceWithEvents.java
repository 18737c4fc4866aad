package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * <b><i>Place</i></b> class with event extension.
 * 
 * @see Place2
 * @see #addEvent(EventListing)
 * @see #getEvent(int)
 * @see #getEventsCount()
 */
public class PlaceWithEvents extends Place2 {

    /**
     * This list hides Place2.events, so the inherited list stays empty. copyFrom and other Place2
     * code reading that field do not see these events.
     */
    private Vector events = new Vector(1);

    /**
     * Appends the given <code>event</code> onto the current list.
     * 
     * @param event
     *            the event to add.
     */
    @Override
    public void addEvent(EventListing event) {
        events.addElement(event);
    }

    /**
     * Gets the event from the event list with the given index
     * <code>index</code>.
     * 
     * @param index
     *            the index of the event.
     * @return the selected event.
     * 
     * @see #addEvent(EventListing)
     */
    @Override
    public EventListing getEvent(int index) throws IndexOutOfBoundsException {
        // No range check here: a bad index throws ArrayIndexOutOfBoundsException from Vector.
        return (EventListing) events.elementAt(index);
    }

    /**
     * Gets total number of events.
     * 
     * @return Total number of events.
     * @see #getEvent(int)
     */
    @Override
    public int getEventsCount() {
        return events.size();
    }
}
