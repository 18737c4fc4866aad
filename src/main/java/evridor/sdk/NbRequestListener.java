/*
 * Passes finished transactions on to the app dispatcher. Each reply and its route request are
 * queued on the shared NBDispatcher together with this listener and event code 103.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppDispatcher;
import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class NbRequestListener extends DispatchingRequestListener implements TransactionListener {

    public NbRequestListener(IAppRequestListener listener)
    {
        super(listener);
    }

    @Override
    public void onTransaction(TransactionReply result, RouteRequest3 req) {
        // The dispatcher is looked up again on every call instead of being cached.
        IAppDispatcher sDispatcher = NBDispatcher.getDispatcher();
        sDispatcher.putNBRequestEvent(req, this, 103, result);
    }
}
