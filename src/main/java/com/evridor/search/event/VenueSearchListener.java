package com.evridor.search.event;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a VenueSearchRequest.
 */
public interface VenueSearchListener extends LTKListener {
    void onVenueSearch(VenueSearchInformation information, VenueSearchRequest request);
}
