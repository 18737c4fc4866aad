/*
 * Adapter that turns status-49 updates into onTrafficSearch calls on a TrafficSearchListener,
 * casting the result to SearchResultList2 and the request to TrafficSearch. Every other status is
 * passed to the base adapter.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBException;

public class PlaceStatusListener extends AppRequestAdapter
{

    public PlaceStatusListener(TrafficSearchListener searchListener)
    {
        super(searchListener);
    }

    public void onStatusResult(SearchResultList2 results, TrafficSearch search)
    {
        // Does nothing when the inherited listener is null.
        if (listener != null)
        {
            ((TrafficSearchListener)listener).onTrafficSearch(results, search);
        }
    }

    @Override
    public void onRequestStatusUpdate(NBRequest request, int status, NBException exception, int percent, Object result)
    {
        if (status == 49)
        {
            onStatusResult((SearchResultList2)result, (TrafficSearch)request);
            return;
        } else
        {
            super.onRequestStatusUpdate(request, status, exception, percent, result);
            return;
        }
    }
}
