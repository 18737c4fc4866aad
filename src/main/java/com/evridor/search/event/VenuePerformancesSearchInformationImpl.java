/*
 * Presents a search result as a single venue: only the first POI of the SDK result is exposed,
 * together with whether more results exist. Both accessors read result directly, without the null
 * check the event wrappers use, and trace their call before and after when tracing is enabled.
 */
package com.evridor.search.event;

import com.evridor.common.data.EventPOI;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.PlaceResult;

import evridor.sdk.SearchResultData;

class VenuePerformancesSearchInformationImpl implements VenuePerformancesSearchInformation {

    private SearchResultData result;

    public VenuePerformancesSearchInformationImpl(Object obj) {
        // The cast throws ClassCastException at construction if obj is not a SearchResultData.
        result = (SearchResultData) obj;
    }

    @Override
    public Object getInternalObject() {
        return result;
    }

    @Override
    public EventPOI getPOI() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "VenuePerformancesSearchInformationImpl.getPOI()", "");
        }
        EventPOI eventPOI = null;
        // Gives null both when the result holds no POIs and when the first POI is null. POIs after
        // index 0 are ignored, so a result with three POIs still yields only the first.
        if (result.getPOICount() > 0) {
            PlaceResult place = result.getPoi(0);
            eventPOI = place != null ? new EventPOI(place) : null;
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "VenuePerformancesSearchInformationImpl.getPOI()", "");
        }
        return eventPOI;
    }

    @Override
    public boolean hasMoreResults() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "VenuePerformancesSearchInformationImpl.hasMoreResults()", "");
        }
        boolean hasMore = result.hasMoreResults();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "VenuePerformancesSearchInformationImpl.hasMoreResults()", hasMore + "");
        }
        return hasMore;
    }
}
