/*
 * Adapts route results to the dispatcher: each result list is queued as an
 * existing-clipping-complete event, together with the response listener and this request, and is
 * not handled inline.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;
import com.evridor.connector.dispatch.NBRequestEvent;

public class DispatcherRequest extends DispatchingRequestListener
  implements RouteListener2
{
  public DispatcherRequest(IAppRequestListener requestListener)
  {
    super(requestListener);
  }

  @Override
  public void onRouteResult(ItemList5 results, ResponseListener responseListener)
  {
    NBDispatcher.getDispatcher().putNBRequestEvent(responseListener, this, NBRequestEvent.NB_GET_EXISTING_CLIPPING_COMPLETE, results);
  }
}
