package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;

/**
 * Engine listener of a suggestion-list search: the request life cycle plus the parsed lists.
 */
public interface SuggestionListListener extends RequestListener {
    void onSuggestionList(SuggestListResult lists, NBRequest request);
}
