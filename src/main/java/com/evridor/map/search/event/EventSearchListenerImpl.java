/*
 * Bridges the SDK callback for an event search to the caller's EventSearchListener, wrapping the
 * raw result in EventSearchInformationImpl and passing back the EventSearchRequest given at
 * construction.
 */
package com.evridor.map.search.event;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.ResultListener;
import evridor.sdk.SearchRequest7;
import evridor.sdk.SearchResultData;

/**
 * implementation of ResultListener
 *
 */
class EventSearchListenerImpl extends AsyncRequestBase implements ResultListener {

    public EventSearchListenerImpl(EventSearchRequest request,
                                   EventSearchListener listener) {
        // AsyncRequestBase keeps these as mRequest and mListener, which onResult casts back to the
        // types accepted here.
        super(request, listener);
    }

    /**
     * The requestData argument is not used; the request handed on is always the one stored at
     * construction.
     */
    @Override
    public void onResult(SearchResultData searchResult, SearchRequest7 requestData) {
    	if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "EventSearchListenerImpl.onEventSearch()", "");
        }
        
        ((EventSearchListener) mListener).onEventSearch(new EventSearchInformationImpl(searchResult), 
                           (EventSearchRequest) mRequest);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "EventSearchListenerImpl.onEventSearch()", "");
        }
    }
}
