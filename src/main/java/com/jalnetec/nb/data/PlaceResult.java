package com.jalnetec.nb.data;

/**
 * PlaceResult object will be used to return Place2 as the search result.
 * 
 * 
 */
public class PlaceResult extends SearchResult {
    protected PlaceWithEvents place;

    /**
     * Constructor for PlaceResult
     * 
     * @param place search result
     * @param distance distance from the reference point
     */
    public PlaceResult(PlaceWithEvents place, double distance) {
        // super already stores place as the entity. setPlace then sets the subclass field and
        // stores the same object as the entity again.
        super(place, distance);
        setPlace(place);
    }

    /**
     * For internal use only
     * 
     * @param place
     *            choice
     */
    public void setPlace(PlaceWithEvents place) {
        // Keeps place and entity the same object. Calling setEntity alone bypasses this and leaves
        // getPlace() returning the old value.
        this.place = place;
        setEntity(place);
    }

    /**
     * Retrieve the place object from the <code>PlaceResult</code>
     * 
     * @return Place2 returned from the search
     */
    @Override
    public Place2 getEntity() {
        // Just delegates. It returns the same object as getPlace() unless setEntity was called
        // directly.
        return super.getEntity();
    }
    
    /**
     * 
     * Returns a PlaceWithEvents that will contain the PlaceWithEvents of the place being searched for.
     * @return returns the PlaceWithEvents
     */
    public PlaceWithEvents getPlace() {
        return place;
    }
}
