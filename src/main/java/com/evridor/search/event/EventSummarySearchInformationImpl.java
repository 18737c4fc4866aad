/*
 * Extends the event search wrapper for summary searches, reusing its result field, its tracing and
 * its POI and event accessors while adding per-category summaries. getResultCount is overridden to
 * report the number of categories instead of the sum of events across POIs, so callers iterate
 * summaries, not events, with it.
 */
package com.evridor.search.event;

import com.evridor.common.data.EventSummary;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

class EventSummarySearchInformationImpl extends EventSearchInformationImpl implements
        EventSummarySearchInformation {

    public EventSummarySearchInformationImpl(Object obj) {
        super(obj);
    }

    @Override
    public EventSummary getEventSummary(int index)
            throws IndexOutOfBoundsException {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSummarySearchInformationImpl.getEventSummary()", index + "");
        }
        // The index addresses categories, not POIs or events, so its range is 0 to
        // getResultCount() minus one; a null result gives null.
        EventSummary eventSummary = (result == null) ? null : new EventSummary(result.getPoiCategory(index));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSummarySearchInformationImpl.getEventSummary()", "");
        }
        return eventSummary;
    }

    @Override
    public int getResultCount() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSummarySearchInformationImpl.getResultCount()", "");
        }
        int count = 0;

        if (result != null) {
            count = result.getCategoryCount();
        }

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSummarySearchInformationImpl.getResultCount()", count + "");
        }
        return count;
    }
}
