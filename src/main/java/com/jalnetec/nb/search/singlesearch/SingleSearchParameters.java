/*
 * Collects the inputs of one search. The constructors fill the inherited center, scheme and
 * filter, and setters then add an optional secondary location, bounding box, place and iteration
 * state. Callers build the object, apply setters and then read it back through the getters. The
 * iteration command and its state are always set together by setIterationCommand.
 */
package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.LatLon;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.SearchRequest2;

import evridor.sdk.PositionInfo;
import evridor.sdk.RouteSegmentList;

/**
 * The parameters of one single search (also suggestion searches). A search without a center is sent
 * with the -999 "no position" coordinates the request writer skips.
 */
public class SingleSearchParameters extends SearchRequest2 {
    private PositionInfo secondaryLocation;
    private LatLon boxStart;
    private LatLon boxEnd;
    private GeoPoint place;
    private Object iterState;
    /**
     * Stays 1 until setIterationCommand replaces it together with iterState.
     */
    private int iterCommand = 1;
    private boolean multiRegion;
    private boolean wantContentImages;
    private boolean wantPoi, wantAddress, wantMovie, wantEvent, wantFuelPrice, ignoreCookies, wantDistanceToUser;
    private int routeType;
    private int routeDistance;
    private SearchResult previousResult;

    public SingleSearchParameters(LatLon center, String scheme, SearchFilter filter) {
        // The null check sits inside the super call because super must be the first statement. A
        // null center becomes the (-999, -999) pair.
        super(center != null ? center : new LatLon(-999, -999));
        // scheme and searchFilter are inherited fields, so they can only be assigned after super
        // returns.
        this.scheme = scheme;
        this.searchFilter = filter;
    }

    /** A search of the given source kind, with an empty filter. */
    public SingleSearchParameters(LatLon center, String scheme, int source) {
        // searchFilter is the fresh SingleSearchFilter here, so the next line never sees a null
        // filter.
        this(center, scheme, new SingleSearchFilter());
        // The cast keeps only the low byte, so a source of 300 is stored as 44.
        searchFilter.setSource((byte) source);
    }

    public PositionInfo getSecondaryLocation() { return secondaryLocation; }
    public void setSecondaryLocation(PositionInfo location) { secondaryLocation = location; }
    public void setMultiRegion(boolean multiRegion) { this.multiRegion = multiRegion; }
    public GeoPoint getPlace() { return place; }
    public void setLocation(GeoPoint place) { this.place = place; }
    public LatLon getBoxStart() { return boxStart; }
    public LatLon getBoxEnd() { return boxEnd; }
    /**
     * Both corners are replaced at once, and their order or extent is not checked.
     */
    public void setBoundingBox(LatLon start, LatLon end) { boxStart = start; boxEnd = end; }
    public int getIterCommand() { return iterCommand; }
    public Object getIterState() { return iterState; }

    /** Next (2) or previous (3) slice of the given earlier results: their iteration state is sent back. */
    public void setIterationCommand(int command, RouteSegmentList previous) {
        iterCommand = command;
        // previous must be non-null. The object its getData returns is kept as given, and command
        // is stored without checking that it is 2 or 3.
        iterState = previous.getData();
    }

    /**
     * True only while previousResult holds a value.
     */
    public boolean isAppendRequest() { return previousResult != null; }
    public SearchResult getPreviousResult() { return previousResult; }
    /**
     * Writes the inherited wantRatingFlag field.
     */
    public void setWantContentRatings(boolean want) { wantRatingFlag = want; }
    public void setWantContentImages(boolean want) { wantContentImages = want; }
    public boolean isWantPoi() { return wantPoi; }
    public boolean isWantAddress() { return wantAddress; }
    public boolean isWantMovie() { return wantMovie; }
    public boolean isWantEvent() { return wantEvent; }
    public boolean isWantFuelPrice() { return wantFuelPrice; }
    public boolean isIgnoreCookies() { return ignoreCookies; }
    public boolean isWantDistanceToUser() { return wantDistanceToUser; }
    public int getRouteType() { return routeType; }
    public int getRouteDistance() { return routeDistance; }
    /**
     * Reads the "name" value from the filter, so the filter passed to the first constructor must
     * not be null.
     */
    public String getQuery() { return searchFilter.getValue("name"); }
}
