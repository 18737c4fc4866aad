/*
 * Holds a list of names and a SyncableListener. execute starts a ServiceRequest for those names
 * and routes its results to the listener through a SyncStatusPlaceListenerImpl wrapper.
 */
package evridor.sdk;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.LogBase;

public class NamedItemsRequest
{
    String[] names;
    SyncableListener listener;

    public NamedItemsRequest(String[] names, SyncableListener listener)
    {
        this.names = names;
        this.listener = listener;
    }

    public void execute(final LTKContext ltkContext)
    {
        // The context's internal object must be an NBIContextImpl, or this cast throws
        // ClassCastException before any request starts.
        LogBase log = ((NBIContextImpl) (ltkContext.getInternalObject())).getLogBase();
        SyncStatusPlaceListenerImpl listenerImpl = new SyncStatusPlaceListenerImpl(listener);
        ServiceRequest namedItems = ServiceRequest.create(listenerImpl, log);
        namedItems.start(new StringArrayHolder(names));
    }
}
