package com.evridor.search.event;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.EventSummary;

/**
 * The result of an event summary search.
 */
public interface EventSummarySearchInformation extends LTKInformation {
    EventSummary getEventSummary(int index) throws IndexOutOfBoundsException;

    int getResultCount();
}
