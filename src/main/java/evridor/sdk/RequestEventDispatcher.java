/*
 * Forwards each search result, with its request and this listener, to the dispatcher returned by
 * NBDispatcher.getDispatcher as an event tagged 24; the listener passed in goes to the superclass.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppDispatcher;
import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class RequestEventDispatcher extends DispatchingRequestListener implements ResultListener
{

    public RequestEventDispatcher(IAppRequestListener appRequestListener)
    {
        super(appRequestListener);
    }

    @Override
    public void onResult(SearchResultData results, SearchRequest7 request)
    {
        IAppDispatcher nbDispatcher = NBDispatcher.getDispatcher();
        nbDispatcher.putNBRequestEvent(request, this, 24, results);
    }

}
