package com.evridor.map.search.event;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a VenuePerformancesSearchRequest.
 */
public interface VenuePerformancesSearchListener extends LTKListener {
    void onVenuePerformancesSearch(VenuePerformancesSearchInformation information, VenuePerformancesSearchRequest request);
}
