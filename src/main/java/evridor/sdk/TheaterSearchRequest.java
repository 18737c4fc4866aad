/*
 * Sends status-25 updates, whose result is SearchResultData, to a ResultListener and passes every
 * other status to EventSearchRequest.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class TheaterSearchRequest extends EventSearchRequest {
	
	public TheaterSearchRequest(ResultListener searchListener) {
		super(searchListener);
	}

	/**
	 * Logs the POI count, then calls the listener only when one is set.
	 */
	@Override
	protected void notifyEventSearchResult(SearchResultData searchResultData,
			SearchRequest7 searchRequest7) {
		logMessage("TheaterSearch got " + searchResultData.getPOICount() + " results.");
        if(listener != null)
            ((ResultListener)listener).onResult(searchResultData, searchRequest7);
	}

	@Override
	public void onRequestStatusUpdate(NBRequest request, int status, NBException exception, int percent, Object result) {
        // Casts the result to SearchResultData and the request to SearchRequest7; any other type
        // throws ClassCastException.
        if (status == 25) {
        	notifyEventSearchResult((SearchResultData)result, (SearchRequest7) request);
        }
        else
        	super.onRequestStatusUpdate(request, status, exception, percent, result);
	}
}
