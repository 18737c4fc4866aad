package evridor.sdk;

import com.jalnetec.nb.NBException;

/*
 * Starts, cancels and aborts requests, synchronously or asynchronously.
 */
public interface RequestManager {
    
    /**
     * Returns the request currently being processed.
     * @return the active request
     */
    LabeledText getActiveRequest();

    /**
     * Cancels all the current request(s).
     */
    void cancelAll();

    /**
     * Submits a request for synchronous processing.
     *
     * @param request  Request to submit
     * @return the result of the request
     */
    VersionedDataSource submitRequest(Attributed request);

    /**
     * Submits a request for asynchronous processing.
     *
     * @param request  Request to submit
     * @param listener  listener to be notified when request is complete or if there is a failure
     */
    void submitRequestWithCallback(Attributed request, RequestCallback listener);
    
    /**
     * Aborts a previously submitted request.
     * @param request request to abort
     */
    
    void abortRequest(Attributed request);


    /**
     * Callback for request results.
     */

    public interface RequestCallback {
        /**
         * Delivers the result of a request.
         * @param request  Request being processed
         * @param result  result of the request
         */
        public void onRequestSucceeded(Attributed request, VersionedDataSource result);
        
        /**
         * Notifies that the request failed.
         * @param request
         * @param error
         */
        public void onRequestFailed(Attributed request, NBException error);
    }
    
}
