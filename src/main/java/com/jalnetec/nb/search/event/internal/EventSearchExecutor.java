/*
 * Package-private BaseRequest that passes a SearchRequest2 and its status listener straight to the
 * superclass constructor.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.search.SearchRequest2;

import evridor.sdk.BaseRequest;
import evridor.sdk.RequestStatusListener;

class EventSearchExecutor extends BaseRequest {

	EventSearchExecutor(SearchRequest2 request, RequestStatusListener handler) {
		super(request, handler);
	}
}
