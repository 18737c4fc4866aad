package evridor.sdk;

import com.jalnetec.nb.BaseRequestListener;

/**
 * Adds the transaction reply callback to the base request callbacks.
 */
public interface TransactionListener extends BaseRequestListener {
    /**
     * Called after transaction request completed
     * @param reply - TransactionReply containing server response
     * @param request - request that received this reply
     */
    void onTransaction(TransactionReply reply, RouteRequest3 request);
}
