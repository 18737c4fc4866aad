/*
 * Turns list results from a route request into RouteInfoImpl objects and passes them, with the
 * original request, to the RouteListener held by the AsyncRequestBase superclass. Only
 * onItemsAdded acts; removals, updates and single results are ignored. When tracing is on, the
 * call is logged before and after the listener runs.
 */
package evridor.sdk;

import com.evridor.navigation.route.RouteListener;
import com.evridor.navigation.route.RouteRequest;

import java.util.Vector;

public class RouteListenerImpl extends com.evridor.common.internal.AsyncRequestBase
    implements ListResultListener {

    public RouteListenerImpl(RouteRequest request, RouteListener listener) {
        super(request, listener);
    }

    @Override
    public void onItemsRemoved(Vector items) {
    }

    @Override
    public void onItemsAdded(Vector items) {
        if (com.evridor.common.internal.SdkConfig.traceEnabled) {
            com.evridor.common.internal.NbiEventLogger.logApiCall((byte) 2,
                "RouteListenerImpl.onRouteProcessed()", "");
        }
        // An empty vector still yields a call to onRoute, with an empty array.
        int resultSize = items.size();

        RouteInfoImpl[] routes = new RouteInfoImpl[resultSize];
        for (int i = 0; i < resultSize; i++) {
            // Every element must be a ServiceRegistry, or the cast throws before the listener is
            // called.
            ServiceRegistry result = (ServiceRegistry) items.elementAt(i);
            routes[i] = new RouteInfoImpl(result);
        }

        ((RouteListener) mListener).onRoute(routes, (RouteRequest) mRequest);

        // The closing trace entry is written only if onRoute returns normally.
        if (com.evridor.common.internal.SdkConfig.traceEnabled) {
            com.evridor.common.internal.NbiEventLogger.logApiCall((byte) 3,
                "RouteListenerImpl.onRouteProcessed()", "");
        }
    }

    @Override
    public void onItemResult(ServiceRegistry item) {
    }

    @Override
    public void onItemsUpdated(Vector items) {
    }
}
