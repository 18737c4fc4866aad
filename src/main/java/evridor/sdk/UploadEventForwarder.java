/*
 * Forwards upload completion to the app listener. It queues an event of code 85, carrying the log
 * id and the request tag, on the shared `NBDispatcher`.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class UploadEventForwarder extends DispatchingRequestListener implements UploadListener {
    public UploadEventForwarder(IAppRequestListener listener) {
        super(listener);
    }

    @Override
    public void uploadComplete(String logId, int mediaId, UploadRequest requestTag) {
        NBDispatcher.getDispatcher().putNBRequestEvent(requestTag, this, 85, logId);
    }
}
