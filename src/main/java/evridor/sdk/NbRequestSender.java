/*
 * Forwards each handled Description and its listener to the shared NBDispatcher as a request event
 * with code 94, passing itself as sender.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class NbRequestSender extends DispatchingRequestListener implements DataItemListener {

    public NbRequestSender(IAppRequestListener l) {
        super(l);
    }

    @Override
    public void handle(Description descr, ResponseListener4 listener) {

        NBDispatcher.getDispatcher().putNBRequestEvent(listener, this, 94, descr);
    }

}
