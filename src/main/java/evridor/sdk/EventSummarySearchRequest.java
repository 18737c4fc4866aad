/*
 * Search request that sends result-carrying status updates to its ResultListener and passes every
 * other status to EventSearchRequest.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public class EventSummarySearchRequest extends EventSearchRequest
{

    public EventSummarySearchRequest(ResultListener listener)
    {
        super(listener);
    }

    @Override
    protected void notifyEventSearchResult(SearchResultData results, SearchRequest7 samePoller)
    {
        // Logs the category count, then forwards the results with the polling request; the
        // listener field is cast to ResultListener, the type the constructor accepts.
        logMessage("EventSummarySearch got " + results.getCategoryCount() + " results.");
        if (listener != null)
            ((ResultListener) listener).onResult(results, samePoller);
    }

    @Override
    public void onRequestStatusUpdate(com.jalnetec.nb.NBRequest nbRequest, int requestStatus, NBException ex, int progress, Object notifyObject)
    {
        // status 23 carries the search results
        if (requestStatus == 23)
        {
            // Assumes notifyObject is SearchResultData and nbRequest is SearchRequest7 for this
            // status; any other type throws ClassCastException.
            notifyEventSearchResult((SearchResultData) notifyObject, (SearchRequest7) nbRequest);
        }
        else
        {
            super.onRequestStatusUpdate(nbRequest, requestStatus, ex, progress, notifyObject);
        }
    }
}
