package evridor.sdk;

/**
 * A "location" request for a SearchListener: each start sends the readings of a RouteResult to the
 * server (LocationRequestListener), and the listener gets the replies with this request.
 */
class ListenerRequestImpl extends ListenerRequest {
    private final SearchListener listener;
    private LocationRequestListener request;

    ListenerRequestImpl(SearchListener listener) {
        this.listener = listener;
    }

    public synchronized void startRequest(RouteResult result) throws IllegalStateException {
        if (request != null) {
            throw new IllegalStateException("Request in progress");
        }
        request = new LocationRequestListener(result, listener, this);
        request.start();
    }

    public synchronized void cancelRequest() {
        if (request != null) {
            request.cancel();
        }
    }

    public synchronized boolean isRequestInProgress() {
        return request != null;
    }

    /** Called by the request when it has ended. */
    synchronized void clear() {
        request = null;
    }
}
