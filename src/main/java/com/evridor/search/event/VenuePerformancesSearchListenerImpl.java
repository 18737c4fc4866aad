/*
 * Adapts the SDK's result callback for a venue performances search. It wraps the delivered
 * SearchResultData in a VenuePerformancesSearchInformationImpl and passes it, with the originating
 * request, to the caller's VenuePerformancesSearchListener.
 */
package com.evridor.search.event;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.ResultListener;
import evridor.sdk.SearchRequest7;
import evridor.sdk.SearchResultData;

class VenuePerformancesSearchListenerImpl extends AsyncRequestBase implements ResultListener {

    public VenuePerformancesSearchListenerImpl(VenuePerformancesSearchRequest request,
            VenuePerformancesSearchListener listener) {
        super(request, listener);
    }

    @Override
    public void onResult(SearchResultData result,
            SearchRequest7 searchRequest7) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2,
                    "VenuePerformancesSearchListenerImpl.onEventSearch()", "");
        }

        // The callback's own searchRequest7 is not forwarded; the listener receives the request
        // given at construction, and the casts match the two types this constructor accepts.
        // Tracing brackets the listener call, so the second trace entry is written only after the
        // listener returns normally.
        VenuePerformancesSearchInformation searchInfo = new VenuePerformancesSearchInformationImpl(result);

        ((VenuePerformancesSearchListener) mListener).onVenuePerformancesSearch(searchInfo,
                (VenuePerformancesSearchRequest) mRequest);

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3,
                    "VenuePerformancesSearchListenerImpl.onEventSearch()", "");
        }
    }
}
