package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;
import com.evridor.connector.dispatch.NBRequestEvent;

public class NbDispatchingRequest extends DispatchingRequestListener
  implements RouteSegmentCallback
{
  public NbDispatchingRequest(IAppRequestListener listener)
  {
    super(listener);
  }

  @Override
  public void onResult(RouteSegmentList segments, SearchRequest6 request)
  {
    // The result is not handled here. It is queued on the shared dispatcher as a local search
    // complete event, with this object as the listener.
    NBDispatcher.getDispatcher().putNBRequestEvent(request, this, NBRequestEvent.NB_LOCALSEARCH_DOWNLOAD_COMPLETE, segments);
  }
}
