package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SearchResult3;

/**
 * This class defines a match of a <code>MapLocation</code>.
 * 
 */
public class MapLocationMatch implements LTKObject {
    
    /**
     * Null only when the search result given to the one-argument constructor holds no location.
     */
    private final MapLocation location;

    private final SearchResult3 internal;

    /**
     * Create an instance of <code>MapLocationMatch</code>. The accuracy is defined by 
     * <code>ReverseGeocodeRequest</code>. 'is_incomplete' indicates whether or not the result
     * is complete.
     * 
     * @param location MapLocation to set to.
     * @param accuracy Accuracy of the search result.
     * @param isIncomplete Whether or not the result is a complete MapLocation.
     * @see ReverseGeocodeRequest
     * @throws IllegalArgumentException The location is null.
     */
    public MapLocationMatch(MapLocation location, byte accuracy, boolean isIncomplete) throws IllegalArgumentException {

        // Checked before anything is stored, so no partly built match exists when this throws.
        if (location == null) {
            throw new IllegalArgumentException("location argument is null");
        }

        this.location = location;

        // Passes the location's own GeoPoint object to SearchResult3, together with the accuracy
        // and the completeness flag.
        internal = new SearchResult3((GeoPoint) location.getInternalObject(), accuracy, isIncomplete);

    }

    /**
     * Constructs an instance of the <code>MapLocationMatch</code>class with based on
     * a Navbuilder service search result.
     * 
     * @param searchResult The Navbuilder search result.
     */
    public MapLocationMatch(Object searchResult) {
        // Any other type throws ClassCastException.
        internal = (SearchResult3) searchResult;

        GeoPoint point = internal.getLocation();
        location = point != null ? new MapLocation(point) : null;
    }

    /**
     * Returns the accuracy for the search.
     * 
     * @return The accuracy for the search.
     */
    public byte getAccuracy() {
        return internal.getAccuracy();
    }

    /**
     * Get the internal Navbuilder object related to the object.
     * 
     * @return The Navbuilder object inside the wrapper class.
     */
    public Object getInternalObject() {
        return internal;
    }

    /**
     * Return the <code>MapLocation</code> for this <code>MapLocationMatch</code>.
     * 
     * @return The <code>MapLocation</code> for this <code>MapLocationMatch</code>.
     */
    public MapLocation getLocation() {
        return location;
    }

    /**
     * Returns <code>true</code> if the result is incomplete. Otherwise, <code>false</code> will
     * be returned.
     * 
     * @return Whether or not the <code>MapLocation</code> is complete.
     */
    public boolean isIncomplete() {
        return internal.isIncomplete();
    }
}
