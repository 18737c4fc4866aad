package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.util.Vector;

/**
 * Prepares a asynchronous request based on the properties that are set.
 */
public interface AsyncRequest2 {
    /**
     * Allows the application to receive a callback with the results of the
     * requst and any errors that occur during the request.
     */
    public interface ResultListener {
        /**
         * The callbacked used to send location results.
         * @param results
         *            A vector of results.
         */
        void onResults(Vector results);

        /**
         * The callback used to send error back.
         * @param error
         *            The error had occured.
         */
        void onError(NBException error);
    }

    /**
     * Starts the asynchronous request. The results of the request are delivered
     * by the listener.
     * @param listener
     *            listener receiving the results
     */
    void start(ResultListener listener);

    /**
     * Starts the asynchronous request. The results of the request are delivered
     * by the listener.
     * @param listener
     *            listener receiving the results
     * @param caching
     *            caching flag
     */
    void start(ResultListener listener, boolean caching);

    /**
     * Cancels the request.
     */
    void cancel();
}
