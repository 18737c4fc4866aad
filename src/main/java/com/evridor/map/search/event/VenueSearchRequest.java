package com.evridor.map.search.event;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;

import evridor.sdk.EventVenueSearch;
import evridor.sdk.VenueSearchTask;

/**
 * Venue search request: the event venues near a point, optionally those of one event (its event-content id; null: all).
 * Results reach the listener's onVenueSearch.
 */
public class VenueSearchRequest extends EventSearchRequest {

	public VenueSearchRequest(LTKContext context, Coordinates center, String eventContentId, VenueSearchListener listener) {
		EventVenueSearch params = new EventVenueSearch(at(context, center, listener));
		if (eventContentId != null) params.setKeyword(eventContentId);
		nativeRequest = handle(context, params, new VenueSearchTask(new VenueSearchListenerImpl(this, listener)));
	}
}
