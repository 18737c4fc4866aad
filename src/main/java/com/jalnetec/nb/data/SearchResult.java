package com.jalnetec.nb.data;

import com.jalnetec.nb.search.OperatingHours;
import com.jalnetec.nb.search.PoiData;
import com.jalnetec.nb.search.PoiVendor;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.SearchResultSet;
import com.jalnetec.nb.search.singlesearch.RelatedSearch;

import java.util.Vector;

/**
 *
 * Contains the information associated with an individual POI. Also provides lists of other objects that may be relevant,
 * such as information about geographically related POIs.
 *
 */
public class SearchResult {
    // ----- state variables
    protected double distance;
    /**
     * PlaceResult keeps its own place field pointing to this same object. Replacing entity
     * directly with setEntity leaves that field unchanged.
     */
    protected Place2 entity;
    /**
     * Held only for the application. This class only stores it and hands it back.
     */
    private Object searchInfo;
    /**
     * Stays 0 until setAccuracy is called.
     */
    protected int accuracy;
    protected PoiData location;
    protected SearchResultSet requestInfo;
    /**
     * False by default, so a result counts as mappable unless setUnMappable(true) is called.
     */
    protected boolean unMappable;
    protected OperatingHours additionalInfo;
    /**
     * These Vectors start empty and are only appended to. Their getters return the live Vectors,
     * not copies.
     */
    protected Vector relatedSearches = new Vector();
    protected Vector items = new Vector();
    protected Vector events = new Vector();
    protected SearchFilter searchFilter;

    // ---- constructor

    /** Constructor for internal use only
     *
     * @param entity Place entity associated with this search result
     * @param distance distance from the reference point
     */
    public SearchResult(Place2 entity, double distance) {
        this.entity = entity;
        this.distance = distance;
    }

    // ---- methods

    /**
     * For internal use only
     *
     * @param filter search filter used for the search
     *
     */
    public void setSearchFilter(SearchFilter filter) {
        this.searchFilter = filter;
    }

    /**
     * For internal use only
     *
     * @param location location data
     *
     */
    public void setLocation(PoiData location) {
        this.location = location;
    }

    /**
     * Counting information for multi vendor items. This is for internal use only
     *
     * @param vi
     *            a item to add to the items.
     */
    public void addItem(PoiVendor vi) {
        items.addElement(vi);
    }

    /**
     * Set the result set of the response
     *
     * @param requestInfo result set
     */
    public void setRequestInfo(SearchResultSet requestInfo) {
        this.requestInfo = requestInfo;
    }

    /**
     * Add related search item
     *
     * @param r related search
     */
    public void addRelatedSearch(RelatedSearch r) {
        relatedSearches.addElement(r);
    }

    /**
     * Set additional information
     *
     * @param ai additional information
     */
    public void setHoursOfOperation(OperatingHours ai) {
        additionalInfo = ai;
    }

    /**
     * Adds event information to the Vector, events.
     *
     * @param event an EventListing to add to the events list
     */
    public void addEvent(EventListing event) {
        events.addElement(event);
    }

    /**
     * For Internal use only
     *
     * @param unmappable true if not mappable
     */
    public void setUnMappable(boolean unmappable) {
        this.unMappable = unmappable;
    }

    /**
     * Replace the place object
     *
     * @param place
     *                choice
     */
    public void setEntity(Place2 place) {
        // On a PlaceResult, calling this directly makes getEntity() and getPlace() disagree.
        // setPlace updates both.
        this.entity = place;
    }

    /**
     * Retrieves information about related searches that were identified during
     * search execution.
     *
     * @param i
     *            int value specifying from which each related search is ranked.
     *
     * @return A {@link com.jalnetec.nb.search.singlesearch.RelatedSearch RelatedSearch} object
     *         representing the specified related search.
     * @throws IndexOutOfBoundsException Thrown if i is not less than {@link #getRelatedSearchCount()}
     */
    public RelatedSearch getRelatedSearch(int i) {
        // The cast relies on every element having been added through addRelatedSearch.
        return (RelatedSearch) relatedSearches.elementAt(i);
    }

    /**
     * Retrieves the estimate of how accurately the reported location of the
     * PoI.
     *
     * @return int value representing how accurately the reported POI
     *         coordinates reflect the PoI&#146;s actual location.
     */
    public int getAccuracy() {
        return accuracy;
    }

    /**
     * Retrieves Distance of the search result from given latitude/longitude
     *
     * @return A double object representing distance of the search result.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Retrieves the total number of known related searches.
     *
     * @return int length of the related searches array.
     */
    public int getRelatedSearchCount() {
        return relatedSearches.size();
    }

    /**
     * For application's use only.
     *
     * @return Object search information
     */
    public Object getSearchInfo() {
        return searchInfo;
    }

    /**
     * Sets the search information object.
     *
     * @param search information
     */
    public void setSearchInfo(Object search) {
        this.searchInfo = search;
    }

    /**
     * Checks whether PoI is unmappable.
     *
     * @return true if the PoI is unmappable, or false if the <code>SearchResult</code>
     * is located at the same coordinates as the PoI (the case for most PoIs).
     */
    public boolean isUnMappable() {
        return unMappable;
    }

    /**
     * Retrieve the place object from the <code>SearchResult</code>
     *
     * @return Place2 entity found during the search
     */
    public Place2 getEntity() {
        return entity;
    }

    /**
     * For internal use only. Sets the accuracy value to that provided.
     *
     * @param r an int accuracy value.
     */
    public void setAccuracy(int r) {
        this.accuracy = r;
    }

    /**
     * For Internal use only.
     *
     * Set a New distance
     *
     * @param d Distance from the reference point
     */
    public void setDistance(double d) {
        this.distance = d;
    }

    /**
     * For application's use
     *
     * @return filter used for the place search
     */
    public SearchFilter getSearchFilter() {
        return this.searchFilter;
    }

    /**
     * Returns the location data set for this result
     *
     * @return location data
     */
    public PoiData getLocation() {
        return location;
    }

    /**
     * Get reference of result set contained in this response
     *
     * @return SearchResultSet
     */
    public SearchResultSet getRequestInfo() {
        return requestInfo;
    }

    /**
     * Method for internal use
     *
     * @return Vector
     */
    public Vector getItems() {
        // The live Vector of PoiVendor items. Changes made through it alter this result.
        return items;
    }

    /**
     * Method for internal use
     *
     * @return Vector
     */
    public Vector getEvents() {
        // The live Vector of EventListing objects added through addEvent.
        return events;
    }

    /**
     * Method for internal use
     *
     * @return the hours of operation
     */
    public OperatingHours getAdditionalInfo() {
        return additionalInfo;
    }
}
