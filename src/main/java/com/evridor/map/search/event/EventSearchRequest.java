package com.evridor.map.search.event;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;

/**
 * Event search request of the map search package: as com.evridor.search.event.EventSearchRequest, results reach this
 * package's EventSearchListener.
 */
public class EventSearchRequest extends com.evridor.search.event.EventSearchRequest {

	protected EventSearchRequest() {
	}

	public EventSearchRequest(LTKContext context, Coordinates center, String eventType, String eventRating,
			EventSearchListener listener) {
		init(context, center, eventType, eventRating, listener, new EventSearchListenerImpl(this, listener));
	}
}
