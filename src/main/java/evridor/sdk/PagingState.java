/*
 * Reads a paging cursor from a TpsNode. The presence of an "exhausted" child marks the end of
 * paging, and the raw "state" attribute bytes are kept as they were returned.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class PagingState {
    boolean exhausted;
    byte[] state;

    public static PagingState parse(TpsNode tps) {
        PagingState ret;

        ret = new PagingState();
        ret.exhausted = AttrChild.getChild(tps, "exhausted") != null;
        ret.state = tps.getAttr("state");

        return ret;
    }

    public boolean hasMore() { return !exhausted; }

    public byte[] getState() { return state; }
}
