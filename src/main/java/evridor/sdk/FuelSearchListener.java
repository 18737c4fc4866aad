/*
 * Routes request status updates: id 31 is treated as a search result, logged by count and
 * forwarded to the callback, and every other id falls through to the inherited handling.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public class FuelSearchListener extends AppRequestAdapter {
    public FuelSearchListener(ResponseCallback callback)
    {
        super(callback);
    }

    protected void handleSearchResult(AbstractSearchResult searchResult, SearchRequest5 searchRequest)
    {

        logMessage(
                "FuelSearch got " + searchResult.getResultCount()+ " results.");

        // With no listener the result is only logged.
        if (listener != null)
        {
            ((ResponseCallback) listener).onResponse(searchResult, searchRequest);
        }
    }

    @Override
    public void onRequestStatusUpdate(com.jalnetec.nb.NBRequest request, int requestId, NBException reason, int statusCode, Object extraData)
    {
        switch(requestId)
        {
        case 31:
            // A mismatched request or extraData type throws ClassCastException here.
            handleSearchResult((AbstractSearchResult)extraData, (SearchRequest5)request);
            break;
        default:
            super.onRequestStatusUpdate(request, requestId, reason, statusCode, extraData);
        }
    }

}
