package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

/**
 * A thin wrapper of a NBDispatcher for SearchCallback.
 * An instance of this class can be passed to any APIs
 * which take a SearchCallback as a parameter.
 */
public class ObjectRequestDispatcher extends DispatchingRequestListener
    implements SearchCallback {

    public ObjectRequestDispatcher(IAppRequestListener l) {
        super(l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResult(Descriptor descriptor, ResponseListener6 listener) {
        // Unlike the list dispatcher, the response listener is queued with the event, and the
        // descriptor is the payload under code 91.
        NBDispatcher.getDispatcher().putNBRequestEvent(listener, this,
                91, descriptor);
    }
}
