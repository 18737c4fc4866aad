/*
 * Routes request status updates to a single-search listener. Status 99 carries a RouteSegmentList,
 * which is logged and handed to onSingleSearch; every other status goes to the inherited handling.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBRequestListener;
import com.jalnetec.nb.search.singlesearch.SingleSearchResultListener;

public class SingleSearchRequestHandler extends AppRequestAdapter
{
    public SingleSearchRequestHandler(NBRequestListener request)
    {
        super(request);
    }

    protected void deliverSearchResult(RouteSegmentList results, NBRequest request)
    {
        logMessage((new StringBuilder("onSingleSearch: got ")).append(results.getResultCount()).append(" results.").toString());
        // listener is inherited. When it is null the result is only logged; when it is not null it
        // must be a SingleSearchResultListener, or the cast throws ClassCastException.
        if(listener != null)
        ((SingleSearchResultListener)listener).onSingleSearch(results, request);
    }

    @Override
    public void onRequestStatusUpdate(NBRequest request, int status, NBException exception, int progressInfo, Object result)
    {
        // status 99 carries the search result
        if(status == 99)
            deliverSearchResult((RouteSegmentList)result, request);
        else
        super.onRequestStatusUpdate(request, status, exception, progressInfo, result);
    }
}
