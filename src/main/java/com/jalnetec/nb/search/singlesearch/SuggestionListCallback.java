package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;

/**
 * App-side listener of suggestion lists (event 101 of the suggestion-list adapter).
 */
public interface SuggestionListCallback extends RequestListener {
    void handleSuggestionList(SuggestListResult lists, NBRequest request);
}
