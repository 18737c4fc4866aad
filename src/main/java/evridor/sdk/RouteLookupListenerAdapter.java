/*
 * Hands the outcome of a route lookup to the listener given at construction. The request framework
 * calls onRequestStatusUpdate with a status code. Status 101 is cast to a RouteSegmentList result
 * from a RouteLookupRequest and passed to the listener's onRouteSegmentList through
 * dispatchSearchResult. Any other status is left to AppRequestAdapter, including the request
 * life-cycle events.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBRequestListener;
import com.jalnetec.nb.search.singlesearch.RouteLookupRequest;
import com.jalnetec.nb.search.singlesearch.RouteSegmentListener;

public class RouteLookupListenerAdapter extends AppRequestAdapter
{
    public RouteLookupListenerAdapter(NBRequestListener lookupListener)
    {
        super(lookupListener);
    }
    
    /**
     * With no listener the result is dropped. The listener must implement RouteSegmentListener, or
     * the cast fails.
     */
    protected void dispatchSearchResult(
            RouteSegmentList routeSegmentList,
            RouteLookupRequest routeLookupRequest)
    {
        if (listener != null)
        {
            ((RouteSegmentListener) listener).onRouteSegmentList(
                    routeSegmentList, routeLookupRequest);
        }
    }
        
    @Override
    public void onRequestStatusUpdate(
            NBRequest spawner,
                    int requestState, 
                    NBException exception, 
                    int requestID, 
                    Object result)
    {
        // Status 101 carries a RouteSegmentList for a RouteLookupRequest. Every other status is
        // handled by the base adapter.
        switch (requestState)
        {
        case 101:
            // Both casts run before the listener is checked. A status-101 update whose spawner is
            // not a RouteLookupRequest, or whose result is not a RouteSegmentList, throws here
            // even when no listener is set.
            dispatchSearchResult(
                    (RouteSegmentList) result, 
                    (RouteLookupRequest) spawner);
            break;
            
        default:
            super.onRequestStatusUpdate(
                    spawner, 
                    requestState, 
                    exception, 
                    requestID, 
                    result);
            break;
        }
    }
}
