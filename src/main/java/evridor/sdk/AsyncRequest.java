/*
 * Abstract NBRequest with a start hook and a payload accessor; create hands back a
 * VectorTileRequest built from settings and listener.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * Asynchronous request wrapper.
 */
public abstract class AsyncRequest implements NBRequest {

    public abstract void startRequest() throws IllegalStateException;

    public abstract RequestFactory4 getPayload();

    public static AsyncRequest create(RouteSettings2 extra, RequestListener listener) {
        return new VectorTileRequest(extra, listener);
    }
}
