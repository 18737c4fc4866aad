/*
 * Adapts SDK message callbacks to the app's `ServerMessageListener`, which `AsyncRequestBase`
 * keeps as `mListener`. `onMessage` and `onStatusUpdate` each wrap the raw SDK object in its
 * interface implementation and hand it to that listener. When `SdkConfig.traceEnabled` is set,
 * each call is bracketed by trace records with code 2 before and code 3 after. Request errors go
 * to the base class first and are then logged to analytics with the error code.
 */
package com.evridor.appsupport.servermessage.internal;

import com.evridor.appsupport.analytics.AnalyticsRequest;
import com.evridor.appsupport.servermessage.ServerMessageListener;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

import evridor.sdk.AsyncRequest5;
import evridor.sdk.MessageList2;
import evridor.sdk.MessageListener;
import evridor.sdk.NavRequest;
import evridor.sdk.RevokedMessages;

/**
 * The implementation of the ServerMessageListener interface.
 * @see ServerMessageListener
 */

public class ServerMessageListenerImpl extends AsyncRequestBase implements MessageListener {

    /**
     * Constructs the server message listener instance.
     * @param ltkRequest  the server message request object
     * @param listener  the listener implementation
     */
    public ServerMessageListenerImpl(LTKRequest ltkRequest, ServerMessageListener listener) {
        // The casts in the callbacks rely on `mListener` being the `ServerMessageListener` passed
        // here.
        super(ltkRequest, listener);
    }

    /**
     * @see MessageListener#onMessage(MessageList2, NavRequest)
     */
    @Override
    public void onMessage(MessageList2 data, NavRequest request) {
        // Code 2 marks entry into the callback, before the listener runs.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "ServerMessageListenerImpl.onMessage()", "");
        }
        ((ServerMessageListener)mListener).onMessage(new ServerMessageInformationImpl(data));
        // The closing record with code 3 is written only after the listener returns; if the
        // listener throws, no exit record is logged.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "ServerMessageListenerImpl.onMessage()", "");
        }
    }

    @Override
    public void onRequestError(NBException error, NBRequest requestInfo) {
        // The base class handles the error before the analytics record is written, so a failure
        // while logging cannot skip the base handling.
        super.onRequestError(error, requestInfo);
        AnalyticsRequest.logAppError(error.getErrorCode(),
                  "server message requset error, error message:" + error.getMessage());
    }

    /**
     * @see MessageListener#onStatusUpdate(RevokedMessages, AsyncRequest5)
     */
    @Override
    public void onStatusUpdate(RevokedMessages revokedMessageInfo, AsyncRequest5 request) {
        // Follows the same trace-and-forward order as `onMessage`, but wraps the revoked-message
        // data in a `ServerMessageStatusInformationImpl`.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "ServerMessageListenerImpl.onStatusUpdate()", "");
        }
        ((ServerMessageListener)mListener).onStatusUpdate(
                                        new ServerMessageStatusInformationImpl(revokedMessageInfo));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "ServerMessageListenerImpl.onStatusUpdate()", "");
        }
    }
}
