package evridor.sdk;

import com.jalnetec.nb.NavListener;
import com.jalnetec.nb.SearchResult;

/**
 * Each callback receives the listing source and the search result it concerns.
 */
public interface RouteEventListener extends NavListener {
    void onRouteEnd(ListingSource listingSource, SearchResult searchResult);

    void onRouteStart(ListingSource listingSource, SearchResult searchResult);

    void onRouteUpdate(ListingSource listingSource, SearchResult searchResult);
}
