package com.jalnetec.nb.data;

/**
 * Place entity with its distance from the origin. <code>getEntity</code>
 * method returns the Place object.
 */
public class PlaceAtOrigin extends SearchResult {

    /**
     * Always the same object as the entity: the constructor passes the place as both, and
     * setOrigin sets both.
     */
    protected WeatherPlace origin;

    /**
     * Creates a <code>PlaceAtOrigin</code> object.
     * 
     * @param place
     *            the place
     * @param distance
     *            distance of the place from the origin of search location
     */
    public PlaceAtOrigin(WeatherPlace place, double distance) {
        super(place, distance);
        setOrigin(place);
    }

    /**
     * Sets origin of a search location and uses it as the entity.
     * 
     * @param o
     *            origin of a search location
     */
    public void setOrigin(WeatherPlace o) {
        // Setting only one would let getOrigin and getEntity disagree.
        origin = o;
        setEntity(o);
    }

    /**
     * Gets the place of this <code>PlaceAtOrigin</code> object.
     * 
     * @return Place Entity
     */
    @Override
    public Place2 getEntity() {
        return super.getEntity();
    }

    /**
     * Gets origin of a search location.
     * 
     * @return origin of a search location
     */
    public WeatherPlace getOrigin() {
        return origin;
    }
}
