package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class DispatcherRequest extends DispatchingRequestListener
  implements RouteListener2
{
  public DispatcherRequest(IAppRequestListener paramIAppRequestListener)
  {
    super(paramIAppRequestListener);
  }

  @Override
  public void onRouteResult(ItemList5 paramItemList5, ResponseListener paramResponseListener)
  {
    // Route results go to the dispatcher queue as event 96 instead of being handled here.
    NBDispatcher.getDispatcher().putNBRequestEvent(paramResponseListener, this, 96, paramItemList5);
  }
}
