package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class NbDispatchingRequest extends DispatchingRequestListener
  implements RouteSegmentCallback
{
  public NbDispatchingRequest(IAppRequestListener paramIAppRequestListener)
  {
    super(paramIAppRequestListener);
  }

  @Override
  public void onResult(RouteSegmentList paramRouteSegmentList, SearchRequest6 paramSearchRequest6)
  {
    // The result is not handled here. It is queued on the shared dispatcher as event 16, with this
    // object as the listener.
    NBDispatcher.getDispatcher().putNBRequestEvent(paramSearchRequest6, this, 16, paramRouteSegmentList);
  }
}
