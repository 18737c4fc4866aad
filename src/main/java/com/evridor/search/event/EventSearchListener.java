package com.evridor.search.event;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a EventSearchRequest.
 */
public interface EventSearchListener extends LTKListener {
    void onEventSearch(EventSearchInformation information, EventSearchRequest request);
}
