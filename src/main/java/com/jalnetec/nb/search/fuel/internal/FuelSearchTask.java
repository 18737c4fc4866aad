/*
 * Ties a fuel search request to the listener that receives its status callbacks, and inherits all
 * other behaviour.
 */
package com.jalnetec.nb.search.fuel.internal;

import com.jalnetec.nb.search.SearchRequest2;

import evridor.sdk.BaseRequest;
import evridor.sdk.RequestStatusListener;

class FuelSearchTask extends BaseRequest {
	FuelSearchTask(SearchRequest2 request, RequestStatusListener listener) {
		super(request, listener);
	}
}
