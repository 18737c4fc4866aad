/*
 * Event search handler that forwards results to a ResultListener. Status code 88 is treated as a
 * finished search whose user data is the SearchResultData, and every other code goes to the base
 * class.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class VenuePerformanceSearchHandler extends EventSearchRequest
{
    public VenuePerformanceSearchHandler(ResultListener theaterSearchListener)
    {
        super(theaterSearchListener);
    }

    @Override
    protected void notifyEventSearchResult(SearchResultData searchResultData, SearchRequest7 request)
    {
        // Logs the search name even when no listener is set; the result is then dropped.
        this.logMessage("VenuePerformanceSearch");
        if(this.listener != null)
        		((ResultListener)listener).onResult(searchResultData,request);
    }

    @Override
    public void onRequestStatusUpdate(NBRequest request, int statusCode, NBException ex, int progress, Object userData)
    {
        switch(statusCode)
        {
        case 88:
        	notifyEventSearchResult((SearchResultData)userData, (SearchRequest7)request);
            break;
        default:
        	super.onRequestStatusUpdate(request, statusCode, ex, progress, userData);
            break;
        }
    }
}
