/*
 * Sends the query held in settings as a request of type transaction. It relays each outcome to a
 * TransactionListener and tags every call with requestKey. Cancel, error, timeout and completion
 * each end by clearing requestKey, while progress leaves it intact.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

public class TransactionRequest extends AbstractRequest {
    private TransactionListener listener;
    private TransactionReply transactionResult;
    private TransactionRequest2 requestKey;
    private TransactionQuery settings;

    TransactionRequest(TransactionListener rl, TransactionRequest2 rn, TransactionQuery trs) {
        this.listener = rl;
        this.requestKey = rn;
        this.settings = trs;
        customQuery = true;
    }

    @Override
    protected TpsElement buildCustomQuery() {
        return settings.toTpsElement();
    }

    /**
     * Null until onRequestCompleted has run.
     */
    TransactionReply getTransactionResult() {
        return transactionResult;
    }

    @Override
    public void populateQuery(TpsElement te) {
        // With a target element, the query element is added to it as a child.
        if (te != null) {
            te.addChild(settings.toTpsElement());
        }
        else {
            buildCustomQuery();
        }
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback locationRequest) {
        super.onRequestCancelled(locationRequest);
        listener.onRequestCancelled(requestKey);
        requestKey.clear();
    }

    @Override
    public void onRequestProgress(LocationRequestCallback sr, int progress) {
        super.onRequestProgress(sr, progress);
        listener.onRequestProgress(progress, requestKey);
    }

    @Override
    public void onRequestError(LocationRequestCallback sr, NBException error) {
        super.onRequestError(sr, error);
        listener.onRequestError(error, requestKey);
        requestKey.clear();
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback sr, TpsNode result) {
        // Stores the parsed reply for getTransactionResult before notifying, then reports the
        // reply and the completion in that order. Unlike the other handlers, it does not call the
        // superclass.
        transactionResult = TransactionReply.fromXml(result);
        listener.onTransaction(transactionResult, requestKey);
        listener.onRequestComplete(requestKey);
        requestKey.clear();
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback sr) {
        super.onRequestTimedOut(sr);
        listener.onRequestTimedOut(requestKey);
        requestKey.clear();
    }

    @Override
    protected String getType() {
        return "transaction";
    }
}
