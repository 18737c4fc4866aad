/*
 * Relays each search result to the shared dispatcher. onResult hands the request, this listener
 * and the result data to putNBRequestEvent with event code 20, and the constructor only passes the
 * application listener to the superclass.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

/**
 *  Forwards received results to the dispatcher as request events.
 *
 */

public class RouteRequestSender extends DispatchingRequestListener implements ResultListener {
    public RouteRequestSender(IAppRequestListener listener) {
        super(listener);
    }

    @Override
    public void onResult(SearchResultData resultData, SearchRequest7 request) {
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this,
                                                       20,
                                                       resultData);
    }

}
