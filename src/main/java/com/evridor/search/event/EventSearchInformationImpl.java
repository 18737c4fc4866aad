/*
 * Wraps a search result delivered by the SDK and exposes it as event contents, POIs and counts.
 * Each accessor reads the shared result field and treats a null result as empty: null items, zero
 * counts and no more results. When tracing is enabled, each accessor logs one call before the
 * read, carrying the index if there is one, and one after, carrying the count or flag returned.
 */
package com.evridor.search.event;

import com.evridor.common.data.EventContent;
import com.evridor.common.data.EventPOI;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.SearchResultData;

class EventSearchInformationImpl implements EventSearchInformation {

    /**
     * Set once by the constructor and never replaced; it is protected so that the summary subclass
     * reads the same result.
     */
    protected SearchResultData result;

    /**
     * The cast throws ClassCastException if obj is neither null nor a SearchResultData; null is
     * accepted and makes every accessor report an empty result.
     */
    public EventSearchInformationImpl(Object obj) {
        result = (SearchResultData) obj;
    }

    @Override
    public EventContent getEventContent(int index) throws IndexOutOfBoundsException {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getEventContent()", index + "");
        }
        // A new EventContent is built on each call, so two calls with the same index return
        // distinct objects; a null result gives null, whatever the index.
        EventContent eventContent = (result == null) ? null : new EventContent(result.getEvent(index));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getEventContent()", "");
        }

        return eventContent;
    }

    @Override
    public int getEventContentCount() {
        int eventCount = 0;
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getEventContentCount()", "");
        }
        if (result != null) {
            eventCount = result.getEventCount();
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getEventContentCount()", eventCount + "");
        }
        return eventCount;
    }

    @Override
    public Object getInternalObject() {
        // Returns the wrapped result itself rather than a copy.
        return result;
    }

    @Override
    public EventPOI getPOI(int index) throws IndexOutOfBoundsException {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getPOI()", index + "");
        }
        EventPOI eventPOI = (result == null) ? null : new EventPOI(result.getPoi(index));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getPOI()", "");
        }
        return eventPOI;
    }

    @Override
    public int getPOICount() {

        int poiCount = 0;
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getPOICount()", "");
        }
        if (result != null) {
            poiCount = result.getPOICount();
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getPOICount()", poiCount + "");
        }
        return poiCount;
    }

    @Override
    public int getResultCount() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.getResultCount()", "");
        }
        int eventsCount = 0;

        // Sum the events of every POI in the result
        if (result != null) {
            // Counts events rather than POIs: with two POIs holding 3 and 4 events the result is
            // 7. getPOICount is read again on each pass of the loop.
            for (int i = 0; i < result.getPOICount(); i++) {
                eventsCount += result.getPoi(i).getPlace().getEventsCount();
            }
        }

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.getResultCount()", eventsCount + "");
        }
        return eventsCount;
    }

    @Override
    public boolean hasMoreResults() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSearchInformationImpl.hasMoreResults()", "");
        }
        boolean hasMore = false;
        if (result != null) {
            hasMore = result.hasMoreResults();
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSearchInformationImpl.hasMoreResults()", hasMore + "");
        }
        return hasMore;
    }

}
