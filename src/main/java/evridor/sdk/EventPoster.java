/*
 * Queues each item result on the shared NBDispatcher as an event with code 21, naming the search
 * request and itself as listener.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class EventPoster extends DispatchingRequestListener
    implements ItemResultListener
{
    public EventPoster(IAppRequestListener theListener)
    {
        super(theListener);
    }

    public void onResult(AbstractSearchResult2 searchResult, WeatherSearch theSearchReq)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(theSearchReq, this, 21, searchResult);
    }
}
