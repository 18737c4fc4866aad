package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

import java.util.Vector;

/**
 * Listener side of a route request (RouteRequest4): posts each result to the dispatcher under the event that
 * ResultForwarder handles for it. These callbacks carry no request, so none is posted with them.
 */
public class ResultForwarderListener extends DispatchingRequestListener implements ListResultListener {
    public ResultForwarderListener(IAppRequestListener listener) {
        super(listener);
    }

    public void onItemResult(ServiceRegistry registry) {
        NBDispatcher.getDispatcher().putNBRequestEvent(null, this, 59, registry);
    }

    public void onItemsAdded(Vector items) {
        NBDispatcher.getDispatcher().putNBRequestEvent(null, this, 51, items);
    }

    public void onItemsUpdated(Vector items) {
        NBDispatcher.getDispatcher().putNBRequestEvent(null, this, 52, items);
    }

    public void onItemsRemoved(Vector items) {
        NBDispatcher.getDispatcher().putNBRequestEvent(null, this, 60, items);
    }
}
