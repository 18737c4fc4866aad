/*
 * Wraps one raw SearchResultData from an event search and presents it through
 * EventSearchInformation as event contents, places and counts. Each accessor first checks whether
 * the wrapped result is null and then answers null, zero or false instead of reading it; otherwise
 * it builds a fresh wrapper or count from the raw data. When SdkConfig.traceEnabled is set, every
 * accessor except getInternalObject logs once before its work, carrying any index, and once after,
 * carrying any count or flag.
 */
package com.evridor.map.search.event;

import com.evridor.common.data.EventContent;
import com.evridor.common.data.EventPOI;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.PlaceResult;

import evridor.sdk.SearchResultData;

class EventSearchInformationImpl implements EventSearchInformation {

    /**
     * Protected so that EventSummarySearchInformationImpl can read it directly; it may be null,
     * which every accessor here tolerates.
     */
    protected SearchResultData searchResult;

    public EventSearchInformationImpl(Object data) {
        // The cast fails with ClassCastException for any other type, while a null argument passes
        // and leaves the result empty.
        this.searchResult = (SearchResultData) data;
    }

    /**
     * Retrieve the nth EventContent result of the event search request
     */
    @Override
    public EventContent getEventContent(int index) throws IndexOutOfBoundsException {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getEventContent()", "" + index);
        }
        // The index is handed to getEvent unchecked, so any out-of-range failure comes from there;
        // each call builds a new EventContent, even for the same index.
        EventContent result = (this.searchResult == null) ? null : new EventContent(this.searchResult.getEvent(index));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getEventContent()", "");
        }
        return result;
    }

    /**
     * Retrieve the number of EventContents
     */
    @Override
    public int getEventContentCount() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getEventContentCount()", "");
        }
        // A missing result reads as zero events, which lets callers loop from 0 to the count
        // without a null check.
        int count = (this.searchResult == null) ? 0 : this.searchResult.getEventCount();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getEventContentCount()", "" + count);
        }

        return count;
    }

    /**
     * return the internal object.
     */
    @Override
    public Object getInternalObject() {
        // Hands back the wrapped reference itself, null included, rather than a copy.
        return this.searchResult;
    }

    /**
     * Retrieve the nth place
     */
    @Override
    public EventPOI getPOI(int index) throws IndexOutOfBoundsException {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getPOI()", "" + index);
        }
        EventPOI result = (this.searchResult == null) ? null : new EventPOI(this.searchResult.getPoi(index));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getPOI()", "");
        }
        return result;
    }

    /**
     * Retrieve the number of places
     */
    @Override
    public int getPOICount() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getPOICount()", "");
        }
        int count = (this.searchResult == null) ? 0 : this.searchResult.getPOICount();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getPOICount()", "" + count);
        }
        return count;
    }

    /**
     * Retrieve the total number of events over all places.
     */
    @Override
    public int getResultCount() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getResultCount()", "");
        }
        // Sums the events of every place: with two places holding 3 and 5 events the loop yields
        // 8, and with no places or no result it stays 0.
        int totalEvents = 0;
        if (this.searchResult != null) {
            for (int i = 0; i < this.searchResult.getPOICount(); i++) {
                PlaceResult place = this.searchResult.getPoi(i);
                totalEvents += place.getPlace().getEventsCount();
            }
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getResultCount()", "" + totalEvents);
        }

        return totalEvents;
    }

    @Override
    public boolean hasMoreResults() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.hasMoreResults()", "");
        }
        boolean hasMore = false;
        if (this.searchResult != null) {
            hasMore = this.searchResult.hasMoreResults();
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.hasMoreResults()", "" + hasMore);
        }
        return hasMore;
    }
}
