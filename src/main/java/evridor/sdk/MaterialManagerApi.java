package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * Definition of the functions available in this API,
 * including the listener.
 */
public interface MaterialManagerApi {
    /** Collects the statuses of all active requests. */
    public NamedValue getActiveRequests();

    /** Collects the statuses of all pending requests. */
    public NamedValue getPendingRequests();

    /**
     * Requests data for a particular location.
     * @param params    The I/O parameters.
     * @param listener  Listener for the result/error.
     */
    public void requestData(TodParameters params, ResultListener listener);

    /** 
     * Cancels a request, if it exists.
     * @param params    The I/O parameters.
     * @return          If the request existed/was cancelled.   
     */
    public boolean cancelRequest(TodParameters params);

    /** If it is provided, clears storage. */
    public void clearAll();

    /** Closes connection, if applicable. */
    public void closeConnection();

    /**
     * Describes the interface which should handle results & possible errors.
     */
    public static interface ResultListener {
        /**
         * Handler for the result.
         */
        public void onResult(NamedValue result);

        /**
         * Handler for any errors.
         */
        public void onError(NBException error);
    }
}
