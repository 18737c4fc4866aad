/*
 * Runs a clipping status request in two stages: when a route arrives, it starts a
 * ClipCouponRequest with itself as the listener. When that request completes, it parses the reply
 * and hands it to the data listener.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class ClippingStatusRequest extends BaseRequest3 implements ResponseListener4 {
    DataItemListener listener;
    ClipCouponRequest handler;

    public ClippingStatusRequest(DataItemListener listener, LogBase logger) {
        super(listener, logger);
        this.listener = listener;
    }

    /**
     * The reply's status attribute becomes the alternate name and its clipping-id becomes the
     * label of a new MapItemWithDescription.
     */
    private Description parseResult2(TpsNode result) {
        MapItemWithDescription desc = new MapItemWithDescription();
        desc.setAlternateName(AttrStrings.getString(result, "status"));
        desc.setLabel(AttrStrings.getString(result, "clipping-id"));
        return desc;
    }

    @Override
    public void onResponse(DelegatingRoute route) {
        handler = new ClipCouponRequest(route, this);
        super.startRequest(handler);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback lc, TpsNode response) {
        NBException ex = null;
        try {
            super.resetState();
            Description result = parseResult2(response);
            listener.handle(result, this);
        } catch (Exception e) {
            // Any exception from the reset, the parsing or the listener is wrapped as an
            // NBException with code 66; on success ex stays null.
            ex = new NBException(66, e);
        } finally {
            // the result is always reported, with the error if parsing or handling failed
            reportResult(ex);
        }
    }
}
