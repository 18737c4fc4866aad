/*
 * Hands each route result to the shared NBDispatcher as a request event, passing the request, this
 * listener, the fixed value 98 and the provider; the wrapped IAppRequestListener goes to the
 * superclass.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppDispatcher;
import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class NBDispatchListener extends DispatchingRequestListener implements RouteCallback {

    public NBDispatchListener(IAppRequestListener listener) {
        super(listener);
    }

    @Override
    public void onRouteResult(EntryProvider provider, ForwardingStatusRequest user) {
        IAppDispatcher sl = NBDispatcher.getDispatcher();
        sl.putNBRequestEvent(user, this,
                             98, provider);
    }
}
