package com.evridor.map.search.event;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;

import evridor.sdk.EventSearch;

/**
 * Event search request of the map search package: as com.evridor.search.event.EventSearchRequest, results reach this
 * package's EventSearchListener.
 */
public class EventSearchRequest extends com.evridor.search.event.EventSearchRequest {

	protected EventSearchRequest() {
	}

	public EventSearchRequest(LTKContext context, Coordinates center, String eventType, String eventRating,
			EventSearchListener listener) {
		EventSearch params = new EventSearch(at(context, center, listener));
		if (eventType != null) params.setEventType(eventType);
		if (eventRating != null) params.setEventRating(eventRating);
		nativeRequest = handle(context, params, new evridor.sdk.EventSearchRequest(new EventSearchListenerImpl(this, listener)));
	}
}
