/*
 * Turns the first added item into a route summary for the listener; added items are the only
 * results handled, and the other callbacks have empty bodies.
 */
package evridor.sdk;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.navigation.route.RouteSummaryListener;
import com.evridor.navigation.route.RouteSummaryRequest;

import java.util.Vector;

public class RouteSummaryListenerImpl extends AsyncRequestBase
  implements ListResultListener
{
  public RouteSummaryListenerImpl(RouteSummaryRequest request, RouteSummaryListener listener)
  {
    super(request, listener);
  }

  public void onItemResult(ServiceRegistry registry)
  {
  }

  public void onItemsAdded(Vector items)
  {
    // When tracing is on, API-call log events 2 and 3 bracket the callback.
    if (SdkConfig.traceEnabled) {
      NbiEventLogger.logApiCall((byte) 2, "RouteSummaryListenerImpl.onRouteProcessed()", "");
    }
    // Only element 0 is read and cast to ServiceRegistry, so an empty vector throws
    // ArrayIndexOutOfBoundsException. Its traffic service feeds the summary, which is passed back
    // with the original request.
    ServiceRegistry registry = (ServiceRegistry)items.elementAt(0);
    RouteSummaryImpl routeSummary = new RouteSummaryImpl(registry.getTrafficService());
    ((RouteSummaryListener)this.mListener).onRouteSummary(routeSummary, (RouteSummaryRequest)this.mRequest);
    if (SdkConfig.traceEnabled) {
      NbiEventLogger.logApiCall((byte) 3, "RouteSummaryListenerImpl.onRouteProcessed()", "");
    }
  }

  public void onItemsRemoved(Vector items)
  {
  }

  public void onItemsUpdated(Vector items)
  {
  }
}
