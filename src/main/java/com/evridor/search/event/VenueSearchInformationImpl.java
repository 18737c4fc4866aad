/*
 * Presents a venue search result as an indexed list of POIs, a count and a more-results flag.
 * getResultCount returns the POI count, so valid indexes for getPOI run from 0 to that count minus
 * one. Every accessor reads result directly, without a null check, and traces its call before and
 * after when tracing is enabled.
 */
package com.evridor.search.event;

import com.evridor.common.data.EventPOI;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.SearchResultData;

class VenueSearchInformationImpl implements VenueSearchInformation {

    private SearchResultData result;

    public VenueSearchInformationImpl(Object obj) {
        result = (SearchResultData) obj;
    }

    @Override
    public Object getInternalObject() {
        return result;
    }

    @Override
    public EventPOI getPOI(int index) throws IndexOutOfBoundsException {
       if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "VenueSearchInformationImpl.getPOI()", index + "");
        }

        // Each call wraps the POI at index in a new EventPOI; an index outside the range is left
        // to result.getPoi.
        EventPOI eventPOI = new EventPOI(result.getPoi(index));

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "VenueSearchInformationImpl.getPOI()", "");
        }
        return eventPOI;

    }

    @Override
    public int getResultCount() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "VenueSearchInformationImpl.getResultCount()", "");
        }

        // Counts POIs, not events: with three venues found this returns 3, whereas the event
        // wrapper's getResultCount sums the events of those venues.
        int poiCount = result.getPOICount();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "VenueSearchInformationImpl.getResultCount()", poiCount + "");
        }
        return poiCount;

    }

    @Override
    public boolean hasMoreResults() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "VenueSearchInformationImpl.hasMoreResults()", "");
        }
        boolean hasMore = result.hasMoreResults();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "VenueSearchInformationImpl.hasMoreResults()", hasMore + "");
        }
        return hasMore;
    }
}
