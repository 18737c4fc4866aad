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
    public void onBytesReceived(KeyedBytes m,
            KeyValueStore context)
    {
        // Each kind is queued on the shared NBDispatcher with its own code: 19 for data, 80 for
        // received layers, 81 for updated and 82 for removed ones. Keep these codes distinct.
        NBDispatcher.getDispatcher().putNBRequestEvent(context, this,
                19, m);
    }

    @Override
    public void onLayerReceived(Overlay response, KeyValueStore context)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(context, this,
                80, response);
    }

    @Override
    public void onLayerUpdated(Overlay response, KeyValueStore context)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(context, this,
                81, response);
    }

    @Override
    public void onLayerRemoved(Overlay response, KeyValueStore context)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(context, this,
                82, response);
    }

    /**
     * Failed layers are dropped without dispatch.
     */
    @Override
    public void onLayerFailed(Overlay response, KeyValueStore context)
    {

    }
}
