/*
 * Fetches a store list. setOffer wraps the offer in a StoreRequest2 handler and starts it through
 * the base request, and onRequestCompleted parses the TPS reply with StoreList.parse and passes
 * the result to the ResultListener5.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

public class NavigationRequest2 extends BaseRequest3 implements StoreRequest {

    StoreRequest2 responseHandler;
    ResultListener5 request;

    public NavigationRequest2(ResultListener5 listener, com.jalnetec.nb.NBContext nbc) {
        super(listener, nbc);
        request = listener;
    }

    private SyncItemSource parseResponse(TpsNode node) {
        return StoreList.parse(node);
    }

    @Override
    public void setOffer(OfferHolder offerHolder) {
        responseHandler = new StoreRequest2(offerHolder, this);
        super.startRequest(responseHandler);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback t, TpsNode payload) {
        NBException exception = null;
        try {

            super.resetState();

            SyncItemSource storeList = parseResponse(payload);

            request.onResult(storeList, this);

            // The return still runs the finally block, so reportResult is called once in every
            // case: with null on success, or with an NBException of code 66 if parsing or the
            // listener throws.
            return;
        } catch (Exception e) {
            exception = new NBException(66, e);
        } finally {
            super.reportResult(exception);
        }
    }
}
