package com.evridor.search.event;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a EventSummarySearchRequest.
 */
public interface EventSummarySearchListener extends LTKListener {
    void onEventSummarySearch(EventSummarySearchInformation information, EventSummarySearchRequest request);
}
