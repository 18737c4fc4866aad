package com.jalnetec.nb.search.singlesearch;

/**
 * A search related to a result, shown by its line and run by its request.
 */
public interface RelatedSearchItem {
    String getLine1();

    SuggestionItem getSearchRequest();
}
