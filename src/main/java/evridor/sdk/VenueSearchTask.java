package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * Event search request that reports venue search results to its listener.
 */
public class VenueSearchTask extends EventSearchRequest {
	/**
	 * Constructor for creating a VenueSearchTask object.
	 * @param listener {@link ResultListener}
	 */
	
	public VenueSearchTask(ResultListener listener) {
		super(listener);
	}

	/**
	 * Handles an incoming response to the venue search task.
	 * 
	 * @param result The venue search results.
	 * @param request The internal request object reference.
	 */
	@Override
	protected void notifyEventSearchResult(SearchResultData result, SearchRequest7 request) {
		logMessage("VenueSearch");
		// With no listener the result is dropped. The listener must be a ResultListener.
		if (listener != null) {
			((ResultListener)listener).onResult(result, request);
		}
	}
	
	@Override
	public void onRequestStatusUpdate(NBRequest request,
			int requestStatus, NBException error, int auxStatus, Object requestResult)
	{
		
		switch (requestStatus) {
		// Only status 75 is handled here; the cast requires a SearchResultData and a
		// SearchRequest7. Every other status goes to the superclass.
		case 75:
			notifyEventSearchResult((SearchResultData) requestResult, (SearchRequest7) request);
			break;
			
		default:
			super.onRequestStatusUpdate(request, requestStatus, error, auxStatus, requestResult);
			break;
		}
	}
}
