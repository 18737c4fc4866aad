package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class NbRequestDispatcher extends DispatchingRequestListener implements ResultListener3
{

    public NbRequestDispatcher(IAppRequestListener listener)
    {
        super(listener);
    }

    /**
     * Progress updates are dropped; nothing is dispatched for them.
     */
    @Override
    public void onRequestProgress(int percentComplete,
            com.jalnetec.nb.NBRequest request)
    {

    }

    @Override
    public void dispatchEvent(KeyedBytes m,
            KeyValueStore context)
    {
        // Each kind is queued on the shared NBDispatcher with its own code: 19 for events, 80 for
        // responses, 81 for cancels and 82 for timeouts. Keep these codes distinct.
        NBDispatcher.getDispatcher().putNBRequestEvent(context, this,
                19, m);
    }

    @Override
    public void dispatchResponse(Overlay response, KeyValueStore context)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(context, this,
                80, response);
    }

    @Override
    public void dispatchCancel(Overlay response, KeyValueStore context)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(context, this,
                81, response);
    }

    @Override
    public void dispatchTimeout(Overlay response, KeyValueStore context)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(context, this,
                82, response);
    }

    /**
     * Ignored responses are dropped without dispatch.
     */
    @Override
    public void dispatchIgnored(Overlay response, KeyValueStore context)
    {

    }
}
