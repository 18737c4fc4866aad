/*
 * Bridges the SDK callback for an event summary search to an EventSummarySearchListener, handing
 * it the result wrapped in EventSummarySearchInformationImpl together with the request stored at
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
 * 
 * implementation of ResultListener
 *
 */

class EventSummarySearchListenerImpl extends AsyncRequestBase implements
        ResultListener {

    public EventSummarySearchListenerImpl(EventSummarySearchRequest request,
                                          EventSummarySearchListener listener) {
        super(request, listener);
    }

    /**
     * The request parameter is ignored in favour of mRequest, and a null searchResult is still
     * wrapped, so the listener is called even when no data came back.
     */
    @Override
    public void onResult(SearchResultData searchResult, SearchRequest7 request) {
    	 if (SdkConfig.traceEnabled) {
    	     NbiEventLogger.logApiCall((byte) 2, "EventSummarySearchListenerImpl.onEventSearch()", "");
         }
    	
        ((EventSummarySearchListener) mListener).onEventSummarySearch(new EventSummarySearchInformationImpl(
                                                       searchResult),(EventSummarySearchRequest) mRequest);
        
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "EventSummarySearchListenerImpl.onEventSearch()", "");
        }
    }
}
