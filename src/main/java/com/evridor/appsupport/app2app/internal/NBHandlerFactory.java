package com.evridor.appsupport.app2app.internal;

import com.evridor.appsupport.app2app.App2appListener;

import evridor.sdk.DataSource3;

/**
 * Creates the handler that executes app2app commands.
 */
public class NBHandlerFactory {

    /**
     * Create an App2app handler
     *
     * @param listener
     *        App2appListener
     * @param appId
     *        Application ID
     * @return App2app handler instance
     */
    public static DataSource3 createApp2appHandler(App2appListener listener, String appId) {
        // The wrapper turns native callbacks into public types and adds tracing. It is not kept
        // here; the factory hands it only to the new handler.
        App2appListenerImpl listenImpl = new App2appListenerImpl(listener);
        // appId may be null here, since App2appRequest does not check it.
        return DataSource3.create(listenImpl, appId);
    }
}
