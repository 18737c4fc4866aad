package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

import java.util.Vector;

/**
 * A thin wrapper of a NBDispatcher for ListResultListener.
 * An instance of this class can be passed to any APIs
 * which take a ListResultListener as a parameter.
 */
public class ListResultDispatcher
    extends DispatchingRequestListener
    implements ListResultListener {

    /**
     * The given listener is handed to the superclass.
     */
    public ListResultDispatcher(IAppRequestListener l) {
        super(l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemResult(ServiceRegistry item) {
        // Each callback only queues an event on the shared dispatcher, with no response listener,
        // this object as source and the item as payload. Every callback uses its own event code,
        // so keep them distinct.
        NBDispatcher.getDispatcher().putNBRequestEvent(null, this,
                59, item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemsAdded(Vector items) {
        NBDispatcher.getDispatcher().putNBRequestEvent(null, this,
                51, items);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemsUpdated(Vector items) {
        NBDispatcher.getDispatcher().putNBRequestEvent(null, this,
                52, items);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemsRemoved(Vector items) {
        NBDispatcher.getDispatcher().putNBRequestEvent(null, this,
                60, items);

    }

}
