package evridor.sdk;

/**
 * This class provides functionalities for following DataStore requests:
 * <ul>
 * <li>Store Data into the DataStore provided by the NB SDK </li>
 * <li>Retrieve Data from the DataStore provided by the NB SDK </li>
 * <li>Delete Data from the DataStore provided by the NB SDK </li>
 * </ul>
 * A request can be cancelled if needed.
 */
public class DataStoreRequest extends RequestFactory2 {
    /**
     * Static, so every new instance replaces the logger that all instances share.
     */
    static DebugLogger debug;
    /**
     * Only one store, retrieve or delete may run at a time. A second start while this is true
     * throws IllegalStateException.
     */
    private boolean requestPending = false;
    private RouteEventListener requestListener;
    private DataStoreRequest2 activeTask;

    /**
     * Constructs an DataStoreReuqest instance.
     *
     * @param listener The object which wants to listen to this request.
     *                 There can be only one listener per this request.
     */
    public DataStoreRequest(RouteEventListener listener) {

        requestListener = listener;
        setLogger(DebugLoggerFactory.createCategory(33554432L));
    }

    private static void setLogger(DebugLogger logger) {
        debug = logger;
    }

    /**
     * The listener is told about the start before the task runs, so onRequestStart comes before
     * any callback from the task.
     */
    private void startStore(BlobItem[] items, long expiration) {
        if (requestPending) {
            throw new IllegalStateException("Another request is in progress");
        }
        debug.info("Storing DataStore");
        requestPending = true;
        activeTask = new DataStoreRequest2(items, expiration, this, requestListener);
        if (requestListener != null) {
            requestListener.onRequestStart(this);
        }
        activeTask.start();
    }

    private void startDelete(String[] itemIds) {

        if (requestPending) {
            throw new IllegalStateException("Another request is in progress");
        }
        requestPending = true;
        activeTask = new DataStoreRequest2(itemIds, this, requestListener, false);
        if (requestListener != null) {
            requestListener.onRequestStart(this);
        }
        activeTask.start();
        debug.info("Deleting DataStore");
    }

    private void startRetrieve(String[] itemIds) {
        if (requestPending) {
            throw new IllegalStateException("Another request is in progress");
        }
        debug.info("Retrieving DataStore");
        requestPending = true;
        activeTask = new DataStoreRequest2(itemIds, this, requestListener, true);
        if (requestListener != null) {
            requestListener.onRequestStart(this);
        }
        activeTask.start();
    }

    @Override
    public void handleResult(TypedPayload payload) {
        if (payload == null) {
            throw new IllegalArgumentException("Input Prameter cannot be null");
        }

        // 1: store, 2: retrieve, 3: delete
        switch (payload.getType()) {
            case 1: {
                // The payload timestamp is passed as the expiration of the stored items.
                startStore(payload.getItems(), payload.getTimestamp());
                break;
            }
            case 2: {
                startRetrieve(payload.getStrings());
                break;
            }
            case 3: {
                startDelete(payload.getStrings());
                break;
            }
        }
    }

    /**
     * Cancels the current ongoing request.
     */
    @Override
    public void cancelRequest() {

        if (requestPending && activeTask != null) {
            activeTask.cancel();
            activeTask = null;
            requestPending = false;
        }
    }

    /**
     * Frees the request slot but keeps the listener, so a later request can still report to it.
     */
    void clear() {
        requestPending = false;
        activeTask = null;

    }

    /**
     * Tests if a request has been started and is ongoing.
     *
     * @return true if a request has been started and is ongoing.
     * otherwise, false.
     */
    @Override
    public boolean isRequestInProgress() {
        return requestPending;
    }

    /**
     * Unlike clear, this also drops the listener, so later requests have no listener to notify.
     */
    public void reset() {
        requestPending = false;
        activeTask = null;
        requestListener = null;
    }

}
