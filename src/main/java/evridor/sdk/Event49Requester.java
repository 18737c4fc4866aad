/*
 * Bridges traffic search completion into the shared dispatcher, queuing each result list as a
 * download-complete request event with the search as source and this object as listener.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;
import com.evridor.connector.dispatch.NBRequestEvent;

public class Event49Requester extends DispatchingRequestListener
  implements TrafficSearchListener
{
  public Event49Requester(IAppRequestListener requestListener)
  {
    super(requestListener);
  }

  @Override
  public void onTrafficSearch(SearchResultList2 results, TrafficSearch trafficSearch)
  {
    NBDispatcher.getDispatcher().putNBRequestEvent(trafficSearch, this, NBRequestEvent.NB_TRAFFICSEARCH_DOWNLOAD_COMPLETE, results);
  }
}
