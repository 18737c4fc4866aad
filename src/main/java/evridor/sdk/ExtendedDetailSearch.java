package evridor.sdk;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.SearchRequest2;
import com.jalnetec.nb.search.poi.internal.POISearchFilter;

/**
 * This class provides interfaces for searching and filtering
 * Extended POIs
 *
 */
public class ExtendedDetailSearch extends SearchRequest2 {

    private SearchResult poi;

    private static final String DETAIL_STYLE = "extended-detail";

    /**
     * Constructs a search request with given position reference and scheme of this search request.
     * @param placeRef position reference for this search request
     * @param scheme scheme for this search request
     */
    public ExtendedDetailSearch(PositionInfo placeRef, String scheme) {
        super(placeRef);
        this.scheme = scheme;
        this.searchFilter = new POISearchFilter();
    }

    /**
     * Sets the source for this request and for its search filter.
     */
    @Override
    public void setSource(byte source){
        super.setSource(source);
        searchFilter.setSource(source);
    }

    /**
     * Specifies the POI for extended details search.
     * 
     * @param poi the POI for the extended detail search
     */
    public void setPoi(SearchResult poi) {
        // Every check runs before any field is assigned, so a rejected poi leaves the request as
        // it was.
        if (poi == null) {
            throw new IllegalArgumentException("poi can't be null");
        }
        if (poi.getLocation() == null) {            
            throw new IllegalArgumentException("Enhanced POI data is not available for the poi");
        }
        if (!poi.getLocation().isEnhanced()) {
            throw new IllegalArgumentException("Extended Details is not vailable for the poi");
        }

        // Scheme is forced to "poi", replacing the one given to the constructor, and only one
        // result is asked for.
        this.wantRatingFlag = true;
        this.poi = poi;
        this.scheme="poi";
        this.wantSearchResults = false;
        this.maxResults = 1;

        // Cleared first so filters from an earlier call are dropped; the request then carries only
        // the detail style and this poi-id.
        searchFilter.clearAll();
        searchFilter.setResultStyle(DETAIL_STYLE);
        searchFilter.addFilter(new Pair("poi-id", poi.getLocation().getID()));
    }

    public SearchResult getPoi() {
        return poi;
    }
}
