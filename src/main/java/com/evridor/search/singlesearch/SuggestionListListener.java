package com.evridor.search.singlesearch;

import com.evridor.common.LTKListener;

/**
 * Receives the list of a SuggestionListRequest.
 */
public interface SuggestionListListener extends LTKListener {
    void onSuggestionList(SuggestionListInformation information, SuggestionListRequest request);
}
