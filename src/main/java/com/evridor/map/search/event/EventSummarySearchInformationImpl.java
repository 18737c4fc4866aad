package com.evridor.map.search.event;

import com.evridor.common.data.EventSummary;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

/**
 * This class contains information returned from an Event Summary search:
 * a list of EventSummary objects.
 *
 */
class EventSummarySearchInformationImpl extends EventSearchInformationImpl
        implements EventSummarySearchInformation {

    public EventSummarySearchInformationImpl(Object data) {
        super(data);
    }

    /**
     * Retrieves the nth EventSummary
     * 
     * @param index
     *            the index of the desired EventSummary
     * @return the specified <code>EventSummary</code> object, or null if
     *         there is no result
     * 
     * @throws IndexOutOfBoundsException
     *             if the provided index is out of bounds
     */
    @Override
    public EventSummary getEventSummary(int index)
            throws IndexOutOfBoundsException {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSummarySearchInformationImpl.getEventSummary()", "" + index);
        }
        // The index selects a category, not a place, so its range follows getResultCount, not
        // getPOICount. A null result gives null.
        EventSummary summary = (searchResult == null) ? null : 
               new EventSummary(searchResult.getPoiCategory(index));
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSummarySearchInformationImpl.getEventSummary()", "");
        }
        return summary;
    }

    /**
     * Retrieve the total number of event summarys in the event summary search
     * result
     */
    @Override
    public int getResultCount() {
    	if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "EventSummarySearchInformationImpl.getResultCount()", "");
        }
        // Counts categories. For example, 3 categories spread over 10 places give 3, while the
        // inherited getPOICount gives 10. A null result gives 0.
        int count = 0;
        if (searchResult != null) {
            count = searchResult.getCategoryCount();
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "EventSummarySearchInformationImpl.getResultCount()", "" + count);
        }
        return count;
    }

}
