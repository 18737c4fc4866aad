package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

/**
 * Request listener that dispatches search responses to the application
 * listener through the NBDispatcher.
 * 
 * */
public class LocationRequest extends DispatchingRequestListener implements ResponseCallback {

    public LocationRequest(IAppRequestListener callback) {
        super(callback);
    }

    /**
     * Callback for search result
     * 
     * @param result
     *            the searchResult
     * @param request
     *            the request which starts up this call
     */
    @Override
    public void onResponse(AbstractSearchResult result, SearchRequest5 request) {
        // Hands the result to the shared dispatcher with event code 31, with this listener as the
        // source, instead of calling the application listener directly.
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 31, result);
    }
}
