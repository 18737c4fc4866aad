/*
 * Forwards each result to the shared NBDispatcher as a request event with code 89, naming this
 * object as the source and passing on the listener and the request.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class DispatchingRequest2 extends DispatchingRequestListener implements OnResultListener {

    public DispatchingRequest2(IAppRequestListener iAppRequestListener) {
        super(iAppRequestListener);
    }

    @Override
    public void onResult(AppRequest request, AppRequestListener listener) {
        NBDispatcher.getDispatcher().putNBRequestEvent(listener, this, 89, request);
    }

}
