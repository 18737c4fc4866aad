/*
 * Adapts the SDK's result callback for an event summary search. It wraps each delivered
 * SearchResultData in an EventSummarySearchInformationImpl and passes it, with the originating
 * request, to the caller's EventSummarySearchListener.
 */
package com.evridor.search.event;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.ResultListener;
import evridor.sdk.SearchRequest7;
import evridor.sdk.SearchResultData;

class EventSummarySearchListenerImpl extends AsyncRequestBase implements ResultListener {

    public EventSummarySearchListenerImpl(EventSummarySearchRequest request,
            EventSummarySearchListener listener) {
        super(request, listener);
    }

    @Override
    public void onResult(SearchResultData result,
            SearchRequest7 searchRequest7) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2,
                    "EventSummarySearchListenerImpl.onEventSearch()", "");
        }

        // The delivered searchRequest7 is ignored; the request handed on is the one given at
        // construction, and the casts match the summary request and listener types this
        // constructor accepts.
        EventSummarySearchInformation searchInfo = new EventSummarySearchInformationImpl(
                result);

        ((EventSummarySearchListener) mListener).onEventSummarySearch(searchInfo,
                (EventSummarySearchRequest) mRequest);

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3,
                    "EventSummarySearchListenerImpl.onEventSearch()", "");
        }
    }
}
