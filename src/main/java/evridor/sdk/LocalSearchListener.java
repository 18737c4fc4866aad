package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * The local search listener to handle the result which returned by
 * LocalSearch.
 * 
 */
public class LocalSearchListener extends AppRequestAdapter {

    /**
     * Constructs an instance of this class.
     * 
     * @param requestListener
     *            The local search request listener.
     */
    public LocalSearchListener(RouteSegmentCallback requestListener) {
        super(requestListener);
    }

    /**
     * getResultCount runs before the listener check, so a null result throws even when no listener
     * is set.
     */
    protected void handleLocalSearchResult(RouteSegmentList result, SearchRequest6 request) {
        logMessage("onLocalSearch: got " + result.getResultCount() + " results.");
        if (listener != null) {
            ((RouteSegmentCallback)listener).onResult(result, request);
        }
    }

    @Override
    public void onRequestStatusUpdate(NBRequest request, int statusCode, NBException exception,
                                      int pending, Object response) {
        switch (statusCode) {
        // Only status 16 is handled here. The casts require a RouteSegmentList response and a
        // SearchRequest6, or a ClassCastException is thrown. Every other status goes to the
        // adapter.
        case 16:
            handleLocalSearchResult((RouteSegmentList)response, (SearchRequest6)request);
            break;
        default:
            super.onRequestStatusUpdate(request, statusCode, exception, pending, response);
            break;
        }
    }

}
