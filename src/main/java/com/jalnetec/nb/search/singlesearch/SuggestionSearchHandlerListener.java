package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;

/**
 * App-side listener of suggestion results (event 100 of the suggestion adapter).
 */
public interface SuggestionSearchHandlerListener extends RequestListener {
    void onSuggestionSearch(SuggestResult result, NBRequest request);

    void onSuggestionSearchError(NBException e, NBRequest request, String message);

    void onSuggestionSearchTimeout(NBRequest request, String message);
}
