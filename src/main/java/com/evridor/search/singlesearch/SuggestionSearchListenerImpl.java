/*
 * Receives the core library's suggestion-search callbacks and passes them on to the SDK's
 * SuggestionSearchListener. Errors and timeouts go to the shared handlers in AsyncRequestBase. A
 * successful result is wrapped in SuggestionSearchInfoImpl and handed over together with the
 * request that started the search.
 */
package com.evridor.search.singlesearch;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SuggestionSearchHandlerListener;
import com.jalnetec.nb.search.singlesearch.SuggestResult;

import evridor.sdk.SuggestionSearchInfoImpl;

/**
 * Listener implementation for suggestion search.
 */
class SuggestionSearchListenerImpl extends AsyncRequestBase implements SuggestionSearchHandlerListener {

    /**
     * The request and listener are kept by the base class as mRequest and mListener, which the
     * callbacks below cast back to these types.
     */
    public SuggestionSearchListenerImpl(SuggestionSearchRequest searchRequest,
            SuggestionSearchListener listener) {
        super(searchRequest, listener);
    }

    @Override
    public void onSuggestionSearchError(NBException e, NBRequest handler, String message) {
        // The message text is dropped; only the exception and the handler reach the base error
        // path.
        onRequestError(e, handler);
    }

    @Override
    public void onSuggestionSearch(SuggestResult result, NBRequest handler) {
        // When tracing is on, log entries bracket the listener call, one before it and one after.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2,
                    "SuggestionSearchListenerImpl.onSuggestionSearch()", "");
        }
        ((SuggestionSearchListener) mListener).onSuggestionSearch(
                new SuggestionSearchInfoImpl(result), (SuggestionSearchRequest) mRequest);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3,
                    "SuggestionSearchListenerImpl.onSuggestionSearch()", "");
        }

    }

    @Override
    public void onSuggestionSearchTimeout(NBRequest handler, String message) {
        // As with errors, the timeout message is not passed on.
        onRequestTimedOut(handler);
    }

}
