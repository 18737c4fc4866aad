package com.evridor.search.event;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.Coordinates;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.data.LatLon;
import com.jalnetec.nb.search.SearchRequest2;

import evridor.sdk.EventSearch;
import evridor.sdk.ResultListener;
import evridor.sdk.SearchHandle;
import evridor.sdk.SearchRequest7;
import evridor.sdk.SearchRequestFactory;

/**
 * Event search request: finds the events near a point, optionally of one event type and rating
 * (EventSearch.EVENT_*; null leaves the filter out). Results reach the listener's onEventSearch.
 */
public class EventSearchRequest implements LTKRequest, LTKObject {

	protected SearchHandle nativeRequest;

	protected EventSearchRequest() {
	}

	public EventSearchRequest(LTKContext context, Coordinates center, String eventType, String eventRating,
			EventSearchListener listener) {
		init(context, center, eventType, eventRating, listener, new EventSearchListenerImpl(this, listener));
	}

	/** Sets up the event search of the point for the listener and its internal adapter (both generations). */
	protected void init(LTKContext context, Coordinates center, String eventType, String eventRating, Object listener,
			ResultListener adapter) {
		EventSearch params = new EventSearch(at(context, center, listener));
		if (eventType != null) params.setEventType(eventType);
		if (eventRating != null) params.setEventRating(eventRating);
		nativeRequest = handle(context, params, new evridor.sdk.EventSearchRequest(adapter));
	}

	/** The search point; the first missing argument throws. */
	protected static LatLon at(LTKContext context, Coordinates center, Object listener) {
		if (context == null) throw new IllegalArgumentException("context is null");
		if (center == null) throw new IllegalArgumentException("center is null");
		if (listener == null) throw new IllegalArgumentException("listener is null");
		return new LatLon(center.getLatitude(), center.getLongitude());
	}

	/** The native event search for the internal request, kept with its parameters (in the context's language). */
	protected static SearchHandle handle(LTKContext context, SearchRequest2 params, evridor.sdk.EventSearchRequest request) {
		NBIContextImpl nbiCtx = (NBIContextImpl) context.getInternalObject();
		params.setLanguage(nbiCtx.getLocale());
		return new SearchHandle(SearchRequestFactory.create(request, nbiCtx.getNbContext()), params);
	}

	static void start(SearchHandle handle) {
		((SearchRequest7) handle.getRequest()).start((SearchRequest2) handle.getListener());
	}

	@Override
	public void cancelRequest() {
		nativeRequest.cancelRequest();
	}

	@Override
	public boolean isRequestInProgress() {
		return nativeRequest.isRequestInProgress();
	}

	@Override
	public void startRequest() {
		start(nativeRequest);
	}

	@Override
	public Object getInternalObject() {
		return nativeRequest;
	}
}
