/*
 * Starts its request through an UnenrollLoyaltyProgramRequest wrapper. On completion it turns the
 * response node's status and description attributes into a DescribedItem for the
 * SyncResultListener.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.LogBase;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class StatusResponseHandler extends BaseRequest3 implements SyncResult {

    SyncResultListener resultListener;
    UnenrollLoyaltyProgramRequest requestHandler;

    public StatusResponseHandler(SyncResultListener resultListener,
            LogBase reqMan) {
        super(resultListener, reqMan);
        this.resultListener = resultListener;
    }

    private DescribedItem parseStatus(TpsNode node) {
        DefaultResultHandler result = new DefaultResultHandler();
        result.setAlternateName(AttrStrings.getString(node, "status"));
        result.setDescription(AttrStrings.getString(node, "description"));
        return result;
    }

    /**
     * resetState runs before parsing, and reportResult always runs in finally, with null on
     * success. Any exception from parsing or from the listener callback is reported as NBException
     * code 66 rather than thrown.
     */
    @Override
    public void onRequestCompleted(LocationRequestCallback req, TpsNode response) {
        NBException error = null;
        try {
            super.resetState();
            DescribedItem result = parseStatus(response);
            resultListener.onSyncResult(result, this);
        } catch (Exception e) {
            error = new NBException(66, e);
        } finally {
            super.reportResult(error);
        }
    }

    @Override
    public void startRequest(RequestHolder reqHandler) {
        // The wrapper is kept in requestHandler and passed to the base class in place of
        // reqHandler.
        requestHandler = new UnenrollLoyaltyProgramRequest(reqHandler, this);
        super.startRequest(requestHandler);
    }

}
