package com.evridor.search.singlesearch;

import com.evridor.common.LTKListener;

/**
 * Receives the suggestions of a SuggestionSearchRequest.
 */
public interface SuggestionSearchListener extends LTKListener {
    void onSuggestionSearch(SuggestionSearchInformation information, SuggestionSearchRequest request);
}
