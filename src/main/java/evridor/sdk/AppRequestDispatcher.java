/*
 * Sends search results to the connector dispatcher as event type 25, together with this listener
 * and the originating request, instead of handling them in place.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class AppRequestDispatcher extends DispatchingRequestListener implements ResultListener{

    public AppRequestDispatcher(IAppRequestListener listener) {
        super(listener);
    }

    @Override
    public void onResult(SearchResultData results, SearchRequest7 request) {
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 25, results);
    }
}
