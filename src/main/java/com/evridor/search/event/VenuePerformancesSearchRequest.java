package com.evridor.search.event;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;

import evridor.sdk.EventVenueSearch;
import evridor.sdk.VenuePerformanceSearchHandler;

/**
 * Venue performances search request: the performances at one venue (its venue id), searched around a point.
 * Results reach the listener's onVenuePerformancesSearch.
 */
public class VenuePerformancesSearchRequest extends EventSearchRequest {

	public VenuePerformancesSearchRequest(LTKContext context, Coordinates center, String venueId, VenuePerformancesSearchListener listener) {
		EventVenueSearch params = new EventVenueSearch(at(context, center, listener));
		params.setKeyword(venueId);
		nativeRequest = handle(context, params, new VenuePerformanceSearchHandler(new VenuePerformancesSearchListenerImpl(this, listener)));
	}
}
