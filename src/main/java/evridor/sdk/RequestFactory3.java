/*
 * Builds request handlers: each overload takes a listener of one type and a LogBase, checks both
 * with validate, then wraps them in the matching handler class. The listener's static type picks
 * the overload at compile time, so the handler returned depends on how the caller declares the
 * listener. Since validate takes a RequestListener, each listener type accepted here is one of
 * those.
 */
package evridor.sdk;

public class RequestFactory3 {

    public static ResponseListener createRequest(RouteListener2 listener, com.jalnetec.nb.LogBase context) {
        // Validation runs before construction in every overload, so a handler is never built with
        // a null listener or an invalid context.
        validate(listener, context);
        return new CouponRequestHandler(listener, context);
    }

    public static ProbeListener createRequest(FilesetListener listener, com.jalnetec.nb.LogBase context) {
        validate(listener, context);
        return new ClippingRequest(listener, context);
    }
    public static StoreRequest createRequest(ResultListener5 listener, com.jalnetec.nb.LogBase context) {
        validate(listener, context);
        return new NavigationRequest2(listener, context);
    }
    public static ForwardingStatusRequest createRequest(RouteCallback listener, com.jalnetec.nb.LogBase context) {
        validate(listener, context);
        return new ServiceCommand(listener, context);
    }
    public static ResultHandler createRequest(ResultListener7 listener, com.jalnetec.nb.LogBase context) {
        validate(listener, context);
        return new RouteResponseHandler(listener, context);
    }
    public static SyncResult createRequest(SyncResultListener listener, com.jalnetec.nb.LogBase context) {
        validate(listener, context);
        return new StatusResponseHandler(listener, context);
    }
    public static ResponseListener4 createRequest(DataItemListener listener, com.jalnetec.nb.LogBase context) {
        validate(listener, context);
        return new ClippingStatusRequest(listener, context);
    }
    public static StatusCallback createRequest(ResultListener6 listener, com.jalnetec.nb.LogBase context) {
        validate(listener, context);
        return new LoyaltyProgramRequest2(listener, context);
    }
    public static ResponseListener6 createRequest(SearchCallback listener, com.jalnetec.nb.LogBase context) {
        validate(listener, context);
        return new ServerRequest(listener, context);
    }
    public static AppRequestListener createRequest(OnResultListener listener, com.jalnetec.nb.LogBase context) {
        validate(listener, context);
        return new MapTileResponseHandler(listener, context);
    }

    /**
     * Checks the context before the listener, so when both are bad the message is "Invalid
     * Context". Both failures throw IllegalArgumentException, and a context counts as invalid when
     * it is null or its isValid returns false.
     */
    private static void validate(com.jalnetec.nb.RequestListener listener, com.jalnetec.nb.LogBase context) {
        if (context == null || !context.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
    }

}
