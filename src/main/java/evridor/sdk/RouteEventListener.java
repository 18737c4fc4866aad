/*
 * Receives callbacks, on top of RequestListener, when data for a listing source is stored,
 * retrieved or deleted, each with the request involved.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface RouteEventListener extends RequestListener {
    void onDataStored(ListingSource listingSource, DataStoreRequest searchResult);

    void onDataRetrieved(ListingSource listingSource, DataStoreRequest searchResult);

    void onDataDeleted(ListingSource listingSource, DataStoreRequest searchResult);
}
