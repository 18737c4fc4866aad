/*
 * Adapts the SDK's result callback for an event search. Each SearchResultData that arrives is
 * wrapped in an EventSearchInformationImpl and handed, with the originating request, to the
 * caller's EventSearchListener, which the AsyncRequestBase constructor stores as mListener and
 * mRequest.
 */
package com.evridor.search.event;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.ResultListener;
import evridor.sdk.SearchRequest7;
import evridor.sdk.SearchResultData;

class EventSearchListenerImpl extends AsyncRequestBase implements ResultListener {

    public EventSearchListenerImpl(EventSearchRequest request,
            EventSearchListener listener) {
        super(request, listener);
    }

    @Override
    public void onResult(SearchResultData result,
            SearchRequest7 searchRequest7) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2,
                    "EventSearchListenerImpl.onEventSearch()", "");
        }

        // The searchRequest7 argument is not used; the request passed on is the one given at
        // construction, and the casts match the types this constructor accepts. A null result
        // still reaches the listener, as an empty information object.
        EventSearchInformation searchInfo = new EventSearchInformationImpl(
                result);

        ((EventSearchListener) mListener).onEventSearch(searchInfo,
                (EventSearchRequest) mRequest);

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3,
                    "EventSearchListenerImpl.onEventSearch()", "");
        }
    }
}
