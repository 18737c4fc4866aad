package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBRequest;

/**
 * Request to retrieve search result through a SearchListener
 *
 */
public abstract  class ListenerRequest implements NBRequest {

    protected ListenerRequest(){
    }

    /**
     * Create new listener-based search request instance
     *
     * @param listener
     *            Listener to retrieve search result
     * @param logRequest
     *            LogBase that represents the current location from where this
     *            object was retrieved
     * @return Search request instance
     */
    public static ListenerRequest create(SearchListener listener,
            LogBase logRequest) {
        // Both checks throw before any request object is created.
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        // A null LogBase is rejected before isValid is called.
        if (logRequest == null || !logRequest.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }
        // logRequest is only checked here and is not passed on to the request.
        return new LocationConnection(listener);
    }

    public abstract void startRequest(RouteResult result)
            throws IllegalStateException;
}
