/*
 * Runs one single search at a time and relays its lifecycle to a SingleSearchListener. startSearch
 * cancels any running request, creates a SearchRequest3 that calls back into this object and
 * starts it; completion parses the response root into a PoiSearchResult with iteration state, an
 * exhaustion flag and proxmatch content before delivering it. The three methods that touch
 * currentRequest are synchronized, so starting, cancelling and completing do not interleave.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.ProxmatchParser;
import com.jalnetec.nb.internal.data.ProxmatchParser2;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.nb.search.singlesearch.SingleSearch;
import com.jalnetec.nb.search.singlesearch.SingleSearchListener;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;
import com.jalnetec.tps.TpsNode;

public class WeatherSearchHandler extends SingleSearch implements RequestStatusListener {

	private SingleSearchListener listener;
	private SearchRequest3 currentRequest;

	/**
	 * A null listener is rejected here because every callback dereferences it without a check.
	 */
	public WeatherSearchHandler(SingleSearchListener sssl, LogBase context) {
		if (sssl == null) {
			throw new IllegalArgumentException("weather single search listener parameter is null");
		}
		
		listener = sssl;
	}

	@Override
	public synchronized void startSearch(SingleSearchParameters request) {
		// Cancelling the previous request first keeps one outstanding search; a late completion
		// from it is then ignored by the identity check in onRequestCompleted.
		if (currentRequest != null) {
			currentRequest.cancel();
		}
		currentRequest = new SearchRequest3(request,this,5);
		// The listener hears onRequestStart before start runs, so it is notified even if the
		// request ends at once.
		listener.onRequestStart(this);
		DebugLog.logMessageCategory("startRequest : WeatherSingleSearchHandlerImpl", 2199023255552L);
		currentRequest.start();
	}
	
	@Override
	public void onRequestCancelled(LocationRequestCallback source) {
		listener.onRequestCancelled(this);
	}

	@Override
	public void onRequestProgress(LocationRequestCallback source, int percent) {
		listener.onRequestProgress(percent, this);
	}

	@Override
	public void onRequestError(LocationRequestCallback source, NBException exception) {
		listener.onRequestError(exception, this);
	}

	@Override
	public synchronized void onRequestCompleted(LocationRequestCallback source, TpsNode root) {
		// Responses from a replaced or cancelled request are dropped; after cancelRequest,
		// currentRequest is null, so any completion is ignored.
		if (currentRequest != source) {
			return;
		}
		
		try {
			PoiSearchResult results = SearchResultParser.parseCompactPlaceList(root, currentRequest);
			results.setPayload(readIterState(root));		
			results.setExhausted(isExhausted(root));
			// The proxmatch steps run after the list is parsed because both add to the same
			// results object.
			ProxmatchParser2.parseProxmatchContent(root, results, currentRequest);
			ProxmatchParser.addProxmatchSummaries(root, results);
			DebugLog.logMessageCategory("requestComplete : WeatherSingleSearchHandlerImpl", 2199023255552L);
			// onSearchResults is always delivered before onRequestComplete.
			listener.onSearchResults(results, this);
			listener.onRequestComplete(this);
		}
		catch (Exception exc) {
			DebugLog.logMessage("Internal Exception on Weather Single Search Handling", 2199023255552L, (byte) 2);
			DebugLog.logExceptionLevel(exc, 2199023255552L, (byte) 2);
			
			// Any exception during parsing or delivery, including one thrown by the listener's own
			// callbacks, is reported as an NBException with code 66 wrapping the cause, and
			// onRequestComplete is then skipped.
			listener.onRequestError(new NBException(66, exc), this);
		}
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback source) {
		listener.onRequestTimedOut(this);
	}

	@Override
	public synchronized void cancelRequest() {
		// Nulling currentRequest after cancelling makes any later completion from that request
		// fail the identity check.
		if (currentRequest != null) {
			currentRequest.cancel();
			currentRequest = null;
		}
	}

}
