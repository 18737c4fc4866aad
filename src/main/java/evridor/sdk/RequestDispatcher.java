/*
 * Hands each place search result, with its request and this object as handler, to the shared
 * NBDispatcher as an event with code 14, rather than handling it inline.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class RequestDispatcher extends DispatchingRequestListener implements
        CallbackHandler {

    public RequestDispatcher(IAppRequestListener listener) {
        super(listener);
    }

    @Override
    public void handle(PlaceResults result, AbstractRequest2 request) {
        NBDispatcher.getDispatcher().putNBRequestEvent(request, this,
                                                       14, result);
    }

}
