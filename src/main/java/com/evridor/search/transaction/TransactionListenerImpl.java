/*
 * Adapts the core transaction callback to the SDK's TransactionListener. The reply is wrapped in
 * TransactionInformationImpl and delivered together with the TransactionRequest that started it.
 * Error and timeout handling come from AsyncRequestBase.
 */
package com.evridor.search.transaction;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.RouteRequest3;
import evridor.sdk.TransactionReply;

/**
 * This class implements the listener for Transaction response.
 * 
 */
public class TransactionListenerImpl extends AsyncRequestBase implements evridor.sdk.TransactionListener {

    /**
     * The request and listener are kept by the base class as mRequest and mListener for the
     * callback below.
     */
    public TransactionListenerImpl(TransactionRequest transactionRequest,
            TransactionListener listener) {
        super(transactionRequest, listener);
    }

    @Override
    public void onTransaction(TransactionReply reply, RouteRequest3 request) {
        // The casts below hold because the constructor accepts only these two types. When tracing
        // is on, log entries bracket the delivery.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2,
                    "TransactionListenerImpl.onTransaction()", "");
        }
        ((TransactionListener) mListener).onTransaction(new TransactionInformationImpl(reply),
                (TransactionRequest) mRequest);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3,
                    "TransactionListenerImpl.onTransaction()", "");
        }
    }
}
