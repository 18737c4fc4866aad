/*
 * Wraps the raw SearchResultData of a venue search and exposes it as an indexed list of EventPOI
 * places, a place count and a more-results flag. Here getResultCount counts places, not events as
 * in the event search wrapper. The accessors use the wrapped result directly with no null check,
 * so a non-null SearchResultData is a precondition.
 */
package com.evridor.map.search.event;

import com.evridor.common.data.EventPOI;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.SearchResultData;

/**
 * implementation of VenueSearchInformation
 *
 */
class VenueSearchInformationImpl implements VenueSearchInformation {
    private SearchResultData searchResult;

    public VenueSearchInformationImpl(Object data) {
        searchResult = (SearchResultData) data;
    }

    @Override
    public Object getInternalObject() {
        return searchResult;
    }

    @Override
    public EventPOI getPOI(int i) throws IndexOutOfBoundsException {
    	if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "VenueSearchInformationImpl.getPOI()", "" + i);
        }
        // The index goes straight to getPoi without a check, and a new EventPOI is built on each
        // call.
        EventPOI place = new EventPOI(searchResult.getPoi(i));
    	if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "VenueSearchInformationImpl.getPOI()", "");
        }
        return place;
    }
    
    @Override
    public int getResultCount() {
    	if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "VenueSearchInformationImpl.getResultCount()", "");
        }
        // The result count is the number of places, so with three places this returns 3.
        int count = searchResult.getPOICount();
    	if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "VenueSearchInformationImpl.getResultCount()", "" + count);
        }
    	return count;
    }
    
    @Override
    public boolean hasMoreResults() {
    	if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "VenueSearchInformationImpl.hasMoreResults()", "");
        }
        boolean hasMoreResults = searchResult.hasMoreResults();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "VenueSearchInformationImpl.hasMoreResults()", "" + hasMoreResults);
        }
        
        return hasMoreResults;
    }
}
