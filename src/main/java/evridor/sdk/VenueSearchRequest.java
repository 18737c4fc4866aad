package evridor.sdk;

import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.SearchRequest2;
import com.jalnetec.nb.search.event.internal.VenueSearchFilter;

/**
 * Base class to define APIs for a venue search request. Note that this class is
 * an abstract class. You should not directly create instance for this class.
 * Instead, you should use one of its subclasses to instantiate an actual venue
 * search request.
 * 
 */
public abstract class VenueSearchRequest extends SearchRequest2 {

    /**
     * Constructor
     * 
     * @param pi
     *            The anchor position.
     * @param filter
     *            The filter used to refine the search.
     */
    VenueSearchRequest(PositionInfo pi, SearchFilter filter) {
        super(pi);
        // The filter is stored as given rather than through setFilter, so this exact object is the
        // one every venue setter below changes.
        this.searchFilter = filter;
    }

    /**
     * Sets the end time on the venue filter
     * 
     * @param endTime
     *            The end time of the starting period which will be use in the
     *            query
     */
    public void setLimit(long endTime) {
        getVenueFilter().setEndTime(endTime);
    }

    /**
     * Returns the venue filter associated with this object
     * 
     * @return Venue Search Filter associated with this object
     */
    protected VenueSearchFilter getVenueFilter() {
        // The cast assumes the constructor received a VenueSearchFilter; with any other
        // SearchFilter, every setter in this class throws ClassCastException.
        return (VenueSearchFilter) super.getSearchFilter();
    }

    /**
     * Set the search filter object
     * 
     * @param filter
     *            Search filter object
     */
    public void setFilter(SearchFilter filter) {
        // The given filter is handed to fillFrom on the existing venue filter instead of replacing
        // the reference, so the stored filter keeps its venue type.
        getVenueFilter().fillFrom(filter);
    }

    /**
     * Set the venue id, unique venue identifier to query for
     * 
     * @param keyword
     *            venue id
     */
    public void setKeyword(String keyword) {
        // The keyword is stored as the venue id, not as free search text.
        getVenueFilter().setId(keyword);
    }

    /**
     * Sets start time to search for
     * 
     * @param startTime
     *            start time to search for
     */
    public void setStartTime(long startTime) {
        getVenueFilter().setStartTime(startTime);
    }
}
