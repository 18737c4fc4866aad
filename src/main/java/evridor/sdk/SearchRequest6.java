/*
 * Abstract search request whose factory checks its arguments and returns a
 * LocalSearchRequestHandler; callers then start the search through search.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.search.BaseSearchRequest;
import com.jalnetec.nb.search.poi.internal.LocalSearchRequestHandler;

public abstract class SearchRequest6 extends BaseSearchRequest {

	protected SearchRequest6() {
	}

	public static SearchRequest6 create(RouteSegmentCallback listener,
			LogBase context) throws IllegalArgumentException {

		SearchRequest6 req;

		// validate parameters
		if (context == null || !context.isValid()) {
			// The context is checked before the listener, so when both are bad the message is
			// "Invalid Context". A null listener with a valid context gets its own message.
			throw new IllegalArgumentException("Invalid Context");
		}

		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}

		req = new LocalSearchRequestHandler(listener, context);

		return req;
	}

	/**
	 * Issues this search request.
	 * 
	 * @exception IllegalStateException
	 */

	public abstract void search(ExtendedDetailSearch details)
			throws IllegalStateException;

}
