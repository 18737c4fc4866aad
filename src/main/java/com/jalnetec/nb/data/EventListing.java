package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * Contains a collection of EventPerformance.  Each EventPerformance corresponds to a particular event showing.  For instance a concert or
 * 	movie.  The class also holds an underlying SearchResult2 to describe what type of event each of the performances are showing for, so
 * 	each EventPerformance does not have to hold this extra information.
 * 
 *
 */
public class EventListing {
    private SearchResult2 details;
    /**
     * Order of addition is kept and matters: equals compares the performances position by
     * position.
     */
    private Vector performances = new Vector(1); // of EventPerformance

    /**
     * SearchResult2 should describe the event that each of the EventPerformances display.  Used internally.
     * @param details a SearchResult2
     */
    public EventListing(SearchResult2 details) {
        this.details = details;
    }

    /**
     * Adds performance to collection.  Used internally.
     * 
     * @param performance the performance to add.
     */
    public void addPerformance(EventPerformance performance) {
        performances.addElement(performance);
    }

    /**
     * This returns a particular performance at a specific index as an EventPerformance.
     * 
     * @param i an index of the performances.
     * @return the EventPerformance at i.
     * @throws IndexOutOfBoundsException if i is not less than {@link #getEventPerformancesCount()} 
     */
    public EventPerformance getPerformance(int i) throws IndexOutOfBoundsException {
        return (EventPerformance) performances.elementAt(i);
    }

    /**
     * This tests for equality between two events.
     * 
     * @param o an Object
     * @return true if this event is equal to this listing.
     */
    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a plain EventListing.
        if (o != null && o.getClass().equals(getClass())) {
            EventListing that = (EventListing) o;
            // Sizes are compared first, so the loop below never indexes past the end of
            // that.performances.
            if (this.performances.size() != that.performances.size()) {
                return false;
            }
            if (this.details == null && that.details != null) {
                return false;
            }
            if (this.details != null && !this.details.equals(that.details)) {
                return false;
            }
            int l = this.performances.size();
            for (int i = 0; i < l; i++) {
                // The same performances in a different order are unequal. A null element in this
                // listing would throw NullPointerException.
                if (!this.performances.elementAt(i).equals(that.performances.elementAt(i))) {
                    return false;
                }
            }

        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns the meta data under the input filter category.
     * 
     * @param i the zero-based filter index.
     * 
     * @return A {@link Pair} of filter names and values for the requested index.
     * @throws IndexOutOfBoundsException if i is not less than {@link #getEventFilterCount()}
     */
    public Pair getEventFilter(int i) throws IndexOutOfBoundsException {
        // The constructor accepts a null details, which equals handles. This method and the other
        // delegating getters throw NullPointerException in that case.
        return details.getFilterAt(i);
    }

    /**
     * Returns the total number of meta data filter categories.
     * 
     * @return The count of filter categories.
     */
    public int getEventFilterCount() {
        return details.getFilterCount();
    }

    /**
     * Returns the number of performance in this event.  This can be used to provide a count to the user
     * 
     * @return The count of performances.
     */
    public int getEventPerformancesCount() {
        return performances.size();
    }

    /**
     * 
     * Returns the value of the specified meta data category.
     * 
     * @param key The meta data category to retrieve.
     * @return Value of meta data item.
     */
    public String getFilter(String key) {
        return details.getFilter(key);
    }

    /**
     * Returns the MPAA rating for this event, if it has one.
     * 
     * @return the rating.
     */
    public String getMPAARating() {
        return details.getMPAARating();
    }

    /**
     * Returns the name of this event
     * 
     * @return the name.
     */
    public String getName() {
        return details.getName();
    }

    /**
     * Returns the star rating for this event.
     * 
     * @return The star rating.
     */
    public int getRatingStar() {
        return details.getRatingStar();
    }

    /**
     * Returns the URL for this event, if it has one.
     * 
     * @return the url.
     */
    public String getUrl() {
        return details.getUrl();
    }

    /**
     * Tests if this event has a star rating.
     * 
     * @return whether there is a rating.
     */
    public boolean hasRating() {
        return details.hasRating();
    }

    /**
     * Returns the location for this event.  This can be used to display the location
     * 
     * @return The location.
     */
    public EventLocation getLocation() {
        return details.getLocation();
    }

    /**
     * Creates a copy of this EventListing
     * 
     * @return An EventListing that is a copy of this one.
     */
    synchronized public EventListing copy() {
        // A deep copy: the details and each performance are duplicated through their own copy(). A
        // null details throws NullPointerException.
        EventListing el = new EventListing(this.details.copy());

        for (int i = 0; i < getEventPerformancesCount(); i++) {
            el.addPerformance(this.getPerformance(i).copy());
        }

        return el;
    }

    /**
     * @return the SearchResult2 provided in the constructor
     */
    public SearchResult2 getDetails() {
        // The same object that was given to the constructor, not a copy.
        return details;
    }
}
