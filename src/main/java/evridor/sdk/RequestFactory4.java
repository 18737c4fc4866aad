/*
 * Declares three state codes, 0 for idle up to 2 for done, accessors for a session and a parameter
 * table, and a builder that returns TileData.
 */
package evridor.sdk;

import com.jalnetec.nb.data.TileData;

import java.util.Hashtable;

public interface RequestFactory4 {
    static final int STATE_IDLE = 0;
    static final int STATE_ACTIVE = 1;
    static final int STATE_DONE = 2;

    public RouteSettings2 getSession();

    public Hashtable getParams();

    public TileData buildRequest(int requestType, int requestId, int callback, boolean defaultValue, int segmentId);
}
