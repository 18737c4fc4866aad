package com.jalnetec.nb.data;

/**
 * Place entity with its distance from the anchor. <code>getEntity</code>
 * method returns the Place object.
 */

public class PlaceNearby extends SearchResult {

    /**
     * Always the same object as the entity: the constructor passes the anchor as both, and
     * setAnchor sets both.
     */
    protected DetailedEntity anchor;

    /**
     * Creates a <code>PlaceNearby</code> object.
     * 
     * @param anchor
     *            the place, also used as the anchor
     * @param distance
     *            distance of the place from the anchor
     */
    public PlaceNearby(DetailedEntity anchor, double distance) {
        super(anchor, distance);
        setAnchor(anchor);
    }

    /**
     * Sets anchor of places and uses it as the entity.
     * 
     * @param a
     *            anchor point
     */
    public void setAnchor(DetailedEntity a) {
        // Setting only one would let getAnchor and getEntity disagree.
        anchor = a;
        setEntity(a);
    }

    /**
     * Gets place of interest of this <code>PlaceNearby</code> object.
     * 
     * @return Place Entity
     */
    @Override
    public Place2 getEntity() {
        return super.getEntity();
    }

    /**
     * Gets anchor point.
     * 
     * @return anchor point where it is looking for places nearby
     */
    public DetailedEntity getAnchor() {
        return anchor;
    }
}
