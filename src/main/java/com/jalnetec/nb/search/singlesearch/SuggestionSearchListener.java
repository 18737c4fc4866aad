package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;

/**
 * Engine listener of a SuggestionSearchHandler: the request life cycle plus the parsed suggestions;
 * errors and timeouts also carry the query.
 */
public interface SuggestionSearchListener extends RequestListener {
    void onSuggestionSearch(SuggestResult result, NBRequest request);

    void onSearchError(NBException e, NBRequest request, String query);

    void onSearchTimedOut(NBRequest request, String query);
}
