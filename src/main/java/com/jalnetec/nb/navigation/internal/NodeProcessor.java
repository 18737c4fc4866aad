package com.jalnetec.nb.navigation.internal;

import com.jalnetec.tps.TpsElement;

import evridor.sdk.RouteRequest2;
import evridor.sdk.NavigationConfig;

/**
 * Passes route requests to a shared processor instance.
 */
public abstract class NodeProcessor {

    /**
     * Built on the first process call and dropped by destroy. The next call after destroy builds a
     * fresh RouteRequestBuilder.
     */
    private static NodeProcessor instance;

    /**
     * Process a RouteRequest with the shared processor, creating it on first use.
     *
     * @param request the request to process
     * @param session the TPS element
     * @param triggeredBy the configuration
     */
    public static void process(RouteRequest2 request, TpsElement session, NavigationConfig triggeredBy) {
        if (instance == null) {
            instance = new RouteRequestBuilder();
        }

        // The shared instance is always the RouteRequestBuilder created above, since nothing else
        // sets this field.
        instance.run(request, session, triggeredBy);
    }

    /**
     * Releases the static instance
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * Processes the request.
     */
    protected abstract void run(RouteRequest2 request, TpsElement writer, NavigationConfig config);
}
