package com.evridor.appsupport.servermessage;

import com.evridor.appsupport.servermessage.internal.ServerMessageListenerImpl;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.NavRequest;

/**
 * No SDK request exists until startRequest runs. Before that, cancelRequest does nothing and
 * isRequestInProgress returns false.
 */
public class ServerMessageRequest implements LTKObject, LTKRequest {
    private NavRequest request;
    private LTKContext context;
    private ServerMessageListenerImpl listenerImpl;
    private ServerMessageParameters params;

    /**
     * To create a new ServerMessageRequest object.
     * @param context the LTKContext to be associated with this request
     * @param listener the listener to handle the server message response.
     * @param parameters the request parameters
     * @throws IllegalArgumentException if listener is null or if
     *         ltkContext is null
     */
    public ServerMessageRequest(LTKContext context,
            ServerMessageListener listener,
            ServerMessageParameters parameters) {
        if (context == null) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        this.context = context;
        this.listenerImpl = new ServerMessageListenerImpl(this, listener);

        // Parameters are not null-checked. A null here surfaces only in startRequest, when
        // getParameters is called.
        this.params = parameters;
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
     * This should not be called by application
     *
     * {@inheritDoc}
     */
    @Override
    public Object getInternalObject() {
        // Always null, whatever state the request is in.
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
                    "ServerMessageRequest.startRequest()", "");
        }

        // Each call creates a new NavRequest and replaces the field, reusing the same listener
        // wrapper and parameters. cancelRequest and isRequestInProgress only see the latest one. A
        // context whose internal object is not an NBIContextImpl fails on the cast.
        this.request = NavRequest.create(this.listenerImpl,
                ((NBIContextImpl) this.context.getInternalObject()).getNbContext());
        this.request.start(this.params.getParameters());

        // If start throws, this closing trace entry is skipped.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1,
                        "ServerMessageRequest.startRequest()", "");
        }
    }
}
