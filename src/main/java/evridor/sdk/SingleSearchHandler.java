/*
 * Runs one single search at a time and relays its outcome to a SingleSearchListener. startSearch
 * builds and starts a SearchRequest3 with this object as its status listener, and the callbacks
 * forward progress, cancel, error and timeout to the listener. On completion, the reply is parsed
 * into a PoiSearchResult, either fresh or appended to a previous result. The inherited inProgress
 * flag is set by startSearch and cleared by error, timeout, cancel and completion.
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

public class SingleSearchHandler extends SingleSearch
    implements RequestStatusListener
{

    private SingleSearchListener listener;
    private SearchRequest3 search;
    private long startTime;

    /**
     * Rejects a null listener with IllegalArgumentException.
     */
    public SingleSearchHandler(SingleSearchListener searchListener, LogBase logBase)
    {
        startTime = 0L;
        if(searchListener == null)
        {
            throw new IllegalArgumentException("single search listener parameter is null");
        } else
        {
            listener = searchListener;
            return;
        }
    }

    /**
     * Throws IllegalStateException, after logging, while a search is running. A search filter
     * whose result style is geocode selects mode 3; a missing filter or any other style selects
     * mode 1. The listener hears onRequestStart before search.start, so it sees the start before
     * any callback from the request. startTime is reset at the end so the completion log measures
     * from the start call.
     */
    public synchronized void startSearch(SingleSearchParameters params)
    {
        startTime = System.currentTimeMillis();
        DebugLog2.log((new StringBuilder()).append("SingleSearchHandlerImpl, startRequest(), [SearchProfile:], Preparing Search request from JCC [TS]: ").append(startTime).append(" ms").toString(), 0x20000000000L);
        if(inProgress)
            throw new IllegalStateException("Another request is in progress");
        inProgress = true;
        if(params.getSearchFilter() != null && "geocode".equals(params.getSearchFilter().getResultStyle()))
            search = new SearchRequest3(params, this, 3);
        else
            search = new SearchRequest3(params, this, 1);
        listener.onRequestStart(this);
        // Measured before start() and logged after it, so the logged time covers setup up to the
        // start call.
        long elapsed = System.currentTimeMillis() - startTime;
        search.start();
        DebugLog2.log((new StringBuilder()).append("SingleSearchHandlerImpl, startRequest(), [SearchProfile:], STARTED Search request from JCC : ").append(elapsed).append(" ms").toString(), 0x20000000000L);
        startTime = System.currentTimeMillis();
    }

    public void onRequestCancelled(LocationRequestCallback callback)
    {
        listener.onRequestCancelled(this);
    }

    public void onRequestProgress(LocationRequestCallback callback, int progress)
    {
        listener.onRequestProgress(progress, this);
    }

    public void onRequestError(LocationRequestCallback callback, NBException exception)
    {
        inProgress = false;
        listener.onRequestError(exception, this);
    }

    public void onRequestCompleted(LocationRequestCallback callback, TpsNode reply)
    {
        DebugLog2.log((new StringBuilder()).append("SingleSearchHandlerImpl, requestComplete(), [SearchProfile:], Time taken in Search request from JCC : ").append(System.currentTimeMillis() - startTime).append(" ms").toString(), 0x20000000000L);
        DebugLog2.log((new StringBuilder()).append("SingleSearchHandlerImpl, requestComplete(), [SearchProfile:], [TS]: ").append(System.currentTimeMillis()).append(" ms").toString(), 0x20000000000L);
        // Drops a reply when no search is running or when it comes from a request other than the
        // current one, such as one cancelled and replaced. The flag is cleared under the lock, so
        // a repeated reply from the same request is ignored.
        synchronized(this)
        {
            if(!inProgress || search != callback)
                return;
            inProgress = false;
        }
        // Parsing runs outside the lock. Any exception here, including one thrown by the
        // listener's own result callbacks, is logged and reported through onRequestError as
        // NBException code 66, so the listener can receive onSearchResults followed by an error.
        try
        {
            SingleSearchParameters params = search.getParams();
            PoiSearchResult result;
            // A fresh search parses results, payload, more-results, spelling, description and proxmatch data.
            // An append search merges into the previous result and sets only the payload.
            if(!params.isAppendRequest())
            {
                result = SearchResultParser.parseSearchResults(reply, search);
                result.setPayload(readIterState(reply));
                result.setExhausted(isExhausted(reply));
                result.setSummary(SearchResultParser.parseSpellingSuggestion(reply));
                result.setResultDescription(readResultDescription(reply));
                ProxmatchParser2.parseProxmatchContent(reply, result, search);
                ProxmatchParser.addProxmatchSummaries(reply, result);
            } else
            {
                result = SearchResultParser.parseAndAppendResults(reply, search, params.getPreviousResult());
                result.setPayload(readIterState(reply));
            }
            result.setSummary(parseSummary(reply));
            listener.onSearchResults(result, this);
            listener.onRequestComplete(this);
        }
        catch(Exception exception)
        {
            DebugLog2.log("Internal Exception on Single Search Handling", 0x20000000000L, (byte)2);
            DebugLog2.log(((Throwable) (exception)), 0x20000000000L, (byte)2);
            listener.onRequestError(new NBException(66, exception), this);
        }
        return;
    }

    public void onRequestTimedOut(LocationRequestCallback callback)
    {
        inProgress = false;
        listener.onRequestTimedOut(this);
    }

    /**
     * Cancels only a running search; a reply arriving afterwards is ignored by the check in
     * onRequestCompleted.
     */
    public synchronized void cancelRequest()
    {
        if(inProgress)
        {
            search.cancel();
            inProgress = false;
        }
    }
}
