package com.evridor.map.search.event;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;

import evridor.sdk.EventSearch;

/**
 * Event summary search request: the event categories near a point. Results reach the listener's onEventSummarySearch.
 */
public class EventSummarySearchRequest extends EventSearchRequest {

	public EventSummarySearchRequest(LTKContext context, Coordinates center, EventSummarySearchListener listener) {
		nativeRequest = handle(context, new EventSearch(at(context, center, listener)),
				new evridor.sdk.EventSummarySearchRequest(new EventSummarySearchListenerImpl(this, listener)));
	}
}
