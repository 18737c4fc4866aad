package com.evridor.appsupport.servermessage;

import com.evridor.appsupport.servermessage.internal.ServerMessageListenerImpl;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.AsyncRequest5;
import evridor.sdk.UrlListRequest;

/**
 * Same lifecycle as ServerMessageRequest: there is no SDK request until startRequest, and cancel
 * and progress checks are null-tolerant.
 */
public class ServerMessageStatusRequest implements LTKObject, LTKRequest {
    private AsyncRequest5 request;
    private LTKContext context;
    private ServerMessageListenerImpl listenerImpl;
    private UrlListRequest params;

    /**
     * To create a new ServerMessageStatusRequest object.
     * @param context the LTKContext to be associated with this request
     * @param listener the listener to handle the server message response.
     * @param timestamp timestamp of the server message list
     * @param md5Digest digest of the server message list.
     * @param ids Array of server message IDs.
     * @throws IllegalArgumentException if listener is null, or
     *        if ltkContext is null
     */
    public ServerMessageStatusRequest(LTKContext context,
            ServerMessageListener listener, long timestamp,
            String md5Digest, String[] ids) {
        if (context == null) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        this.context = context;
        // The wrapper is given this request, so callbacks can refer back to the object that
        // started them.
        this.listenerImpl = new ServerMessageListenerImpl(this, listener);

        // The request body is built once from the timestamp, digest and ids, and is reused on
        // every startRequest. The ids array is neither checked nor copied here.
        params = new UrlListRequest(timestamp, md5Digest, ids);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelRequest() {
        if (this.request != null) {
            this.request.cancelRequest();
        }
    }

    /**
     * This method should not be called by application
     *
     * {@inheritDoc}
     */
    @Override
    public Object getInternalObject() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRequestInProgress() {
        if (this.request != null) {
            return this.request.isRequestInProgress();
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startRequest() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "ServerMessageStatusRequest.startRequest()", "");
        }

        // Each call creates a new AsyncRequest5 and replaces the field. An earlier request is no
        // longer reachable from cancelRequest or isRequestInProgress. The cast requires the
        // context's internal object to be an NBIContextImpl.
        this.request =
                AsyncRequest5.create(this.listenerImpl,
                ((NBIContextImpl) this.context.getInternalObject()).getNbContext());
        this.request.execute(this.params);

        if (SdkConfig.traceEnabled) {
            // If execute throws, this closing trace entry is skipped.
            NbiEventLogger.logApiCall((byte) 1,
                    "ServerMessageStatusRequest.startRequest()", "");
        }
    }
}
