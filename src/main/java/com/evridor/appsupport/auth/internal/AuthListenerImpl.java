/*
 * Bridges SDK authentication callbacks to the app's AuthListener. The request and listener are
 * handed to AsyncRequestBase, which holds them as mRequest and mListener. A result is wrapped in
 * AuthInformationImpl and passed to the listener together with the original AuthRequest. Request
 * errors go through the base-class handling and are then reported to analytics.
 */
package com.evridor.appsupport.auth.internal;

import com.evridor.appsupport.analytics.AnalyticsRequest;
import com.evridor.appsupport.auth.AuthListener;
import com.evridor.appsupport.auth.AuthRequest;
import com.evridor.common.LTKContext;
import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

import evridor.sdk.AuthListener2;
import evridor.sdk.AuthResult;
import evridor.sdk.MapTileSession;

public class AuthListenerImpl extends AsyncRequestBase
    implements AuthListener2
{
    private LTKContext context;

    public AuthListenerImpl(AuthRequest request, LTKContext context, AuthListener listener)
    {
        super(request, listener);
        this.context = context;
    }

    @Override
    public void onAuth(AuthResult result, MapTileSession mapTileSession)
    {
        // When tracing is enabled, the listener call is bracketed by one log entry before it and
        // one after it, each with its own trace code.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2,
                                      "AuthListenerImpl.onAuth()",
                                      "");
        }

        ((AuthListener) mListener).onAuth(new AuthInformationImpl(result),
                                          (AuthRequest) mRequest);

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3,"AuthListenerImpl.onAuth()","");
        }
    }

    @Override
    public void onRequestError(NBException nbException, NBRequest transactionInfo)
    {
        // The base-class error handling runs first, then the error code and message go to
        // analytics; nbException must be non-null because its getters are called.
        super.onRequestError(nbException, transactionInfo);
        AnalyticsRequest.logAppError(nbException.getErrorCode(), "auth request error, error message:" + nbException.getMessage());
    }
}
