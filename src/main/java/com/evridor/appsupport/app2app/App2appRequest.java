package com.evridor.appsupport.app2app;

import com.evridor.appsupport.app2app.internal.NBHandlerFactory;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.DataSource3;

/**
 * This class handles the executions of a command received externally from another app
 *
 */
public class App2appRequest implements LTKObject, LTKRequest {

    private LTKContext context;

    private String command;

    private String appId;

    private DataSource3 handler;

    /**
     * Create a request for app2app
     *
     * @param context
     *        - LTKContext is used for Locale and other configurations.
     * @param appId
     *        - the App ID of current application.
     * @param command
     *        - the command which is received from other application.
     * @param listener
     *        - to Listen the additional results that application can receive when call methods in App2appListener
     */
    public App2appRequest(LTKContext context, String appId, String command, App2appListener listener) {
        // Only listener and command are checked here; context and appId are stored as given, and
        // appId goes on to the handler factory unchecked.
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (command == null) {
            throw new IllegalArgumentException("command is null");
        }
        this.context = context;
        this.command = command;
        this.appId = appId;
        // The handler is built once, at construction, so the listener is fixed for the life of
        // this request and cannot be swapped later.
        this.handler = NBHandlerFactory.createApp2appHandler(listener, this.appId);
    }

    @Override
    public void cancelRequest() {
        // do nothing
    }

    @Override
    public Object getInternalObject() {
        return null;
    }

    @Override
    public boolean isRequestInProgress() {
        return false;
    }

    /**
     * start to handle the command.
     */
    @Override
    public void startRequest() {
        // Trace markers 0 and 1 bracket the handler call, so if setSource throws, only the opening
        // marker is logged.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "App2appHandler.startRequest()", "");
        }
        // The command is handed to the handler only here, so constructing the request does not run
        // it.
        handler.setSource(command);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "App2appHandler.startRequest()", "");
        }
    }
}
