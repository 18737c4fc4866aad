package com.evridor.appsupport.auth;

import com.evridor.appsupport.auth.internal.AuthListenerImpl;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.MapTileSession;

/**
 * Handles Authorization request based given parameters .
 *
 * <p>
 * Create <code>AuthRequest</code> using <code>AuthParameters</code>. Use <code>startRequest()</code> to start the
 * request.
 *
 * <h4>Sample Code</h4>
 *
 * <pre>
 *
 * AuthParameters authParameters = new AuthParameters(AuthParameters.BIND_LICENSE);
 * // Set the feature name
 * authParameters.setLicenseKey(&quot;YOUR_LICENSE_KEY&quot;);
 * authParameters.setFeatureName(&quot;motion&quot;);
 *
 * AuthListener resultListener = new AuthListener() {
 *     public void onRequestComplete(LTKContext ltkContext, AuthRequest request, Object objResponse) {
 *         // handle the result or error
 *     }
 *
 *     public void onStatusUpdate(LTKContext ltkContext, LTKRequest request, int status) {
 *         // status updates
 *     }
 * };
 *
 * AuthRequest aReq = new AuthRequest(ltkContext, resultListener, authParameters);
 * aReq.startRequest();
 * </pre>
 *
 */
public class AuthRequest implements LTKObject, LTKRequest {
    // LTKContext
    private LTKContext context;

    // Listener for authorization request
    private AuthListenerImpl listenerImpl;

    // Parameter for authorization request
    private AuthParameters parameters;

    /**
     * Initializes the authorization request.
     *
     * @param ltkContext
     *        - the context
     * @param listener
     *        - the listener to which updates are sent
     * @param params
     *        - the authorization parameters
     */
    public AuthRequest(LTKContext ltkContext, AuthListener listener, AuthParameters params) {
        // All three arguments are required, so a null fails here at construction rather than later
        // in startRequest.
        if (ltkContext == null) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (params == null) {
            throw new IllegalArgumentException("parameter is null");
        }

        this.context = ltkContext;
        // The wrapper is given this request and the context, so completion callbacks report back
        // with this instance.
        this.listenerImpl = new AuthListenerImpl(this, this.context, listener);

        // params is kept by reference, not copied. Changes the caller makes before startRequest
        // are still sent.
        parameters = params;

        // An unset or empty language is filled in from the context as language-country. For
        // example, "en" and "US" give "en-US". This writes into the caller's AuthParameters.
        if (parameters.getLanguage() == null || parameters.getLanguage().equals("")) {
            parameters.setLanguage(context.getLanguage() + "-" + context.getCountryCode());
        }
    }

    /**
     * No Implementation.
     *
     * @see com.evridor.common.LTKRequest#cancelRequest()
     */
    @Override
    public void cancelRequest() {
        // AuthRequest does not support request cancellation
    }

    /**
     * No Implementation.
     *
     * @return null
     */
    @Override
    public Object getInternalObject() {
        // AuthRequest does not support internal object
        return null;
    }

    /**
     * Indicate if the <code>AuthRequest</code> is in transaction.
     *
     *  False always.
     *
     * @return true if an authorization request is in transaction, otherwise false
     */
    @Override
    public boolean isRequestInProgress() {
        // AuthRequest does not support this API
        return false;
    }

    /**
     * Starts the request to the server. <code>AuthListener.onRequestComplete</code> is returned the result or error.
     * <p>
     */
    @Override
    public void startRequest() {
        // Trace markers 0 and 1 bracket the native call; if it throws, only marker 0 is logged.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "AuthRequest.startRequest()", "");

        }

        // A new session is created on every call, so calling startRequest twice sends two
        // requests. The context's internal object must be an NBIContextImpl, or the cast throws
        // ClassCastException.
        MapTileSession.create(listenerImpl, ((NBIContextImpl) context.getInternalObject()).getLogBase()).handle(
                parameters.getParams());

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "AuthRequest.startRequest()", "");
        }

    }
}
