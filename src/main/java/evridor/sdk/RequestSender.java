/*
 * Forwards each search result to the NBDispatcher as a request event with code 75, carrying the
 * search request, this sender and the result data.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class RequestSender extends DispatchingRequestListener
  implements ResultListener
{
  public RequestSender(IAppRequestListener listener)
  {
    super(listener);
  }

  @Override
  public void onResult(SearchResultData resultData, SearchRequest7 searchRequest)
  {
    NBDispatcher.getDispatcher().putNBRequestEvent(searchRequest, this, 75, resultData);
  }
}
