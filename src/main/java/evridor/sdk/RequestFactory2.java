/*
 * Base type for requests that accept a TypedPayload result. create is the only way in, since the
 * constructor is protected: it validates its arguments and returns a new DataStoreRequest for the
 * listener.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBRequest;

public abstract class RequestFactory2 implements NBRequest {

    protected RequestFactory2() {}

    public abstract void handleResult(TypedPayload result);

    /**
     * @throws IllegalArgumentException
     *             if the context or the listener is null or invalid
     */
    public static final RequestFactory2 create(RouteEventListener listener, NBContext context)
            throws IllegalArgumentException {
        // A null, invalid or missing argument throws before anything is built; the context is only
        // checked, not passed on.
        if (context == null || !context.isValid() || listener == null) {
            throw new IllegalArgumentException("Context or listener either null or invalid");
        }
        return new DataStoreRequest(listener);

    }
}
