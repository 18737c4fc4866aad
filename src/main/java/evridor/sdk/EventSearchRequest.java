package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class EventSearchRequest extends AppRequestAdapter 
{
	/**
     * Constructor
     * 
     * @param searchListener The listener that processes the returned search results
     */	
    public EventSearchRequest(ResultListener searchListener)
    {
        super(searchListener);
    }
    
    /**
     * Notify the search result to the designated <code>ResultListener</code>.
     */
    protected void notifyEventSearchResult(
            SearchResultData resultData,
            SearchRequest7 eventSearchRequest) 
    {
    	// resultData must be non-null, because it is read here even when there is no listener.
    	logMessage("EventSearch got " + resultData.getPOICount() + " results.");
        if (listener != null)
        {
            ((ResultListener) listener).onResult(resultData, eventSearchRequest);
        }
    }

    @Override
    public void onRequestStatusUpdate(
            NBRequest request,
            int status, 
            NBException ex, 
            int requestId, 
            Object result) 
    {
        // Status 24 carries SearchResultData for an SearchRequest7. Every other status is
        // handled by the base adapter.
        switch (status)
        {
        case 24:
        	notifyEventSearchResult(
                    (SearchResultData) result,
                    (SearchRequest7) request);
            break;
            
        default:
            super.onRequestStatusUpdate(
                    request, 
                    status, 
                    ex, 
                    requestId, 
                    result);
            break;
        }
    }
}
