/*
 * When a probe result arrives, it wraps the route holder in a MoveClippingRequest2 and starts it
 * through the base class. When that request completes, it resets base state, turns the response
 * node into a description and passes it to the FilesetListener together with this request. Any
 * exception while doing so becomes an NBException with code 66. reportResult runs in every case,
 * and its error argument stays null when parsing and delivery both succeed.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Clipping request that reports the parsed clipping result to its listener.
 *
 */

public class ClippingRequest extends BaseRequest3 implements ProbeListener {

    /**
     * Listener that receives the clipping result.
     */
    FilesetListener session2;
    /**
     * Holds the most recent MoveClippingRequest2; each probe result replaces it.
     */
    MoveClippingRequest2 listener;
    public ClippingRequest(FilesetListener listener, LogBase log) {
        super(listener, log);
        this.session2 = listener;
    }

    /**
     * The node's "status" attribute becomes the alternate name and its "clipping-id" attribute
     * becomes the label.
     */
    private Description parseClipping(TpsNode node) {
        MapItemWithDescription entry = new MapItemWithDescription();

        String status = AttrStrings.getString(node, "status");
        entry.setAlternateName(status);
        String uuid = AttrStrings.getString(node, "clipping-id");
        entry.setLabel(uuid);

        return entry;
    }

    @Override
    public void onProbeResult(RouteRequestHolder rrh) {

		listener = new MoveClippingRequest2(rrh, this);
        super.startRequest(listener);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback listener, TpsNode node) {
        NBException error = null;
        try {
            super.resetState();

            Description cr = parseClipping(node);
            session2.onProbe(cr, this);

        } catch (Exception e) {
            error = new NBException(66, e);
        } finally {
            // Runs from finally, so the result is reported even when parsing or the listener call
            // throws.
            super.reportResult(error);
        }
    }
}
