/*
 * Relays each store-request result to the shared dispatcher as an event.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class AppRequestSender extends DispatchingRequestListener implements ResultListener5 {

    public AppRequestSender(IAppRequestListener listener) {
        super(listener);
    }

    @Override
    public void onResult(SyncItemSource source, StoreRequest error) {
        // Passes the request, this sender, the fixed code 90 and the source, in that order.
        NBDispatcher.getDispatcher().putNBRequestEvent(error, this, 90, source);
    }

}
