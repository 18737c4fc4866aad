package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.search.SearchFilter;

/**
 * A suggested search: its display line and the filter that runs it.
 */
public interface SuggestionItem {
    String getLine1();

    SearchFilter getSearchFilter();
}
