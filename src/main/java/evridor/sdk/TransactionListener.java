package evridor.sdk;

import com.jalnetec.nb.RequestListener;

/**
 * Adds the transaction reply callback to the base request callbacks.
 */
public interface TransactionListener extends RequestListener {
    /**
     * Called after transaction request completed
     * @param reply - TransactionReply containing server response
     * @param request - request that received this reply
     */
    void onTransaction(TransactionReply reply, RouteRequest3 request);
}
