/*
 * Wraps the raw SearchResultData of a venue performances search and exposes only its first place
 * and its more-results flag. Unlike the event search wrapper, its accessors read the result
 * without a null check, so they need the constructor to have received a non-null SearchResultData.
 */
package com.evridor.map.search.event;

import com.evridor.common.data.EventPOI;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.PlaceResult;

import evridor.sdk.SearchResultData;

/**
 * implementation of VenuePerformancesSearchInformation
 *
 */
class VenuePerformancesSearchInformationImpl implements VenuePerformancesSearchInformation {

    private SearchResultData searchResult;

    public VenuePerformancesSearchInformationImpl(Object data) {
        // Throws ClassCastException if data is of any other type.
        searchResult = (SearchResultData) data;
    }

    @Override
    public Object getInternalObject() {
        // Returns the wrapped result itself rather than a copy.
        return searchResult;
    }

    /**
     * Returns the first place of the result, or null if there is none.
     */
    @Override
    public EventPOI getPOI() {
    	if (SdkConfig.traceEnabled) {
    		NbiEventLogger.logApiCall((byte) 0, "VenuePerformancesSearchInformationImpl.getPOI()", "");
        }
    	EventPOI place = null;
        // Only index 0 is ever read; with zero places, or a null entry at index 0, the method
        // returns null.
        if (searchResult.getPOICount() > 0) {
            PlaceResult result = searchResult.getPoi(0);
            if (result != null) {
                place = new EventPOI(result);
            }
        }
    	if (SdkConfig.traceEnabled) {
    		NbiEventLogger.logApiCall((byte) 1, "VenuePerformancesSearchInformationImpl.getPOI()", "");
        }
        return place;
    }

    @Override
    public boolean hasMoreResults() {
    	if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "VenuePerformancesSearchInformationImpl.hasMoreResults()", "");
        }
        boolean hasMoreResults = searchResult.hasMoreResults();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "VenuePerformancesSearchInformationImpl.hasMoreResults()", "" + hasMoreResults);
        }
        return hasMoreResults;
    }

}
