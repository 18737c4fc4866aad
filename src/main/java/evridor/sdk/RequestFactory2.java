package evridor.sdk;

import com.jalnetec.nb.ClientContext;
import com.jalnetec.nb.Request;

public abstract class RequestFactory2 implements Request {

    protected RequestFactory2() {}

    public abstract void handleResult(TypedPayload result);

    /**
     * @throws IllegalArgumentException
     *             if the context or the listener is null or invalid
     */
    public static final RequestFactory2 create(RouteEventListener listener, ClientContext context)
            throws IllegalArgumentException {
        // Validation only; the context is not kept, and the returned request holds just the
        // listener.
        if (context == null || !context.isValid() || listener == null) {
            throw new IllegalArgumentException("Context or listener either null or invalid");
        }
        // The concrete type returned is always DataStoreRequest, whatever the caller's context.
        return new DataStoreRequest(listener);

    }
}
