/*
 * Fetches loyalty program cards. `onStatus` wraps the received status in a
 * `LoyaltyProgramInfoRequest` and starts it. When the reply arrives, `onRequestCompleted` turns
 * each "loyalty-program-card" child into a `LoyaltyCard`, attaches the parsed result and hands the
 * list to the listener.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;

public class LoyaltyProgramRequest2 extends BaseRequest3 implements StatusCallback {
    LoyaltyProgramInfoRequest responseHandler;
    ResultListener6 loyaltyService;

    public LoyaltyProgramRequest2(ResultListener6 loyaltyService, LogBase context) {
        super(loyaltyService, context);
        this.loyaltyService = loyaltyService;
    }

    /**
     * Cards are added in child order, and the collection's response comes from `parseResult` on
     * the same node.
     */
    private ItemList parseLoyaltyPrograms(TpsNode tpsNode) {
        ItemCollection collection = new ItemCollection();
        Enumeration elementsByTag = tpsNode.findChild("loyalty-program-card");
        while (elementsByTag.hasMoreElements()) {
            collection.addItem(LoyaltyCard.fromTps((TpsNode) elementsByTag.nextElement()));
        }
        collection.setResponse(parseResult(tpsNode));
        return collection;
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode contentNode) {
        NBException nBException = null;
        try {
            // State is reset before parsing. An exception from parsing or from the listener's
            // `onResult` becomes `NBException` code 66.
            super.resetState();
            ItemList itemList = parseLoyaltyPrograms(contentNode);
            this.loyaltyService.onResult(itemList, this);
        } catch (Exception e) {
            nBException = new NBException(66, e);
        } finally {
            // Reports the parse error, or null on success and on any other throwable
            super.reportResult(nBException);
        }
    }

    @Override
    public void onStatus(TextValue status) {
        this.responseHandler = new LoyaltyProgramInfoRequest(status, this);
        super.startRequest(this.responseHandler);
    }
}
