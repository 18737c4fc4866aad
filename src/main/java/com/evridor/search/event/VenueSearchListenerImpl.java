/*
 * Adapts the SDK's result callback for a venue search. It wraps the delivered SearchResultData in
 * a VenueSearchInformationImpl and passes it, with the originating request, to the caller's
 * VenueSearchListener.
 */
package com.evridor.search.event;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.ResultListener;
import evridor.sdk.SearchRequest7;
import evridor.sdk.SearchResultData;

class VenueSearchListenerImpl extends AsyncRequestBase implements ResultListener {

    public VenueSearchListenerImpl(VenueSearchRequest request,
            VenueSearchListener listener) {
        super(request, listener);
    }

    @Override
    public void onResult(SearchResultData result,
            SearchRequest7 searchRequest7) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2,
                    "VenueSearchListenerImpl.onEventSearch()", "");
        }

        // The searchRequest7 argument is not used; the request passed on is the one stored at
        // construction, and the casts match the VenueSearchRequest and VenueSearchListener types
        // this constructor accepts.
        VenueSearchInformation searchInfo = new VenueSearchInformationImpl(
                result);

        ((VenueSearchListener) mListener).onVenueSearch(searchInfo,
                (VenueSearchRequest) mRequest);

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3,
                    "VenueSearchListenerImpl.onEventSearch()", "");
        }
    }
}
