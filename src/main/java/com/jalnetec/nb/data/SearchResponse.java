package com.jalnetec.nb.data;

import com.jalnetec.nb.search.SearchFilter;

import java.util.Vector;

/**
 *
 * Contains results from a POI search operation.
 *
 */
public class SearchResponse {

    // ---- state
    private Vector events = new Vector(1);
    /**
     * The total given by the constructor. It is independent of getEventCount(), which counts only
     * the events added through addEvent.
     */
    private int count;
    private long time;
    private long utcOffset;
    private RequestInfo requestInfo;
    private String type;
    /**
     * Stays null until setSearchFilter is called. getFilter(String) allows for that, but
     * getFilterPair and getFilterCount do not.
     */
    private SearchFilter searchFilter;


    /**
     * Constructor for internal use only
     *
     * @param count total number of matches
     * @param time time value of the response
     * @param timeUTCOffset offset between local and UTC time
     *
     */
    public SearchResponse(int count, long time, long timeUTCOffset) {
        this.count = count;
        this.time  = time;
        this.utcOffset = timeUTCOffset;
    }

    /**
     * Counting event information. This is for internal use only
     *
     * @param rr
     *            a event result
     */
    public void addEvent(SearchResult2 rr) {
        // Events are kept in the order they are added, and getEvent indexes by that order.
        events.addElement(rr);
    }

    /**
     * Sets the search filter. This is for internal use only.
     *
     * @param filter search filter
     */
    public void setSearchFilter(SearchFilter filter) {
        this.searchFilter = filter;
    }

    /**
     * This is for the internal use to set type of search
     *
     * @param type type of search
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Copy requestInfo into the search response. This is for
     * internal use only
     *
     * @param requestInfo information associated with this request
     */
    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }


    /**
     * Returns the <i>type</i> of filter, along with its value, at the
     * given index into the additional information block.
     *
     * @param i an int value representing a valid filter index.
     * @return A Pair object of the requested filter at the given index.
     * @throws IndexOutOfBoundsException if index is bigger than filter index size.
     */
    public Pair getFilterPair(int i) throws IndexOutOfBoundsException {
        // Throws NullPointerException if no search filter was set, unlike getFilter(String), which
        // returns null in that case.
        return searchFilter.getFilter(i);
    }
    /**
     * Returns the requested {@link com.jalnetec.nb.data.SearchResult2 SearchResult2}.
     *
     * @param i int index of the event.
     * @return A {@link com.jalnetec.nb.data.SearchResult2 SearchResult2} object representing
     *         the resultant PoI.
     * @throws IndexOutOfBoundsException Thrown if i is not less than {@link #getEventCount()}
     */
    public SearchResult2 getEvent(int i) throws IndexOutOfBoundsException {
        // The cast relies on every element having been added through addEvent.
        return ((SearchResult2)events.elementAt(i));
    }

    /**
     * Retrieves the total number of matched POIs in event.
     *
     * @return int value representing the total number of matched POIs.
     */
    public int getCount() {
        return count;
    }

    /**
     * Method for internal use only
     *
     * @param key search key
     * @return value for the key
     */
    public String getFilter(String key) {
        if (this.searchFilter != null) {
            return this.searchFilter.getValue(key);
        }

        return null;
    }

    /**
     * Method for internal use only
     *
     * @return filter count
     */
    public int getFilterCount() {
        // Requires setSearchFilter to have been called with a non-null filter; otherwise this
        // throws NullPointerException.
        return searchFilter.getFilterCount();
    }

    /**
     * Retrieves the time value of the response.
     *
     * @return long value representing the time.
     */
    public long getTime() {
        return time;
    }

    /**
     * Retrieves the type of search.
     *
     * @return String value representing the type of search.
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the signed offset between local and UTC time.
     *
     * @return long value representing the offset.
     */
    public long getUtcOffset() {
        return utcOffset;
    }

    /**
     * @return Filter pairs for the search
     */
    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    /**
     * Method for internal use only
     *
     * @return request info associated with this response
     */
    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    /**
     * Retrieves the number of events.
     *
     * @return int number of events
     */
    public int getEventCount() {
        return events.size();
    }
}
