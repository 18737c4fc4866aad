package com.jalnetec.nb.search.singlesearch;

/**
 * A related search attached to a search result.
 */
public class RelatedSearch implements RelatedSearchItem {
    private SuggestionItem request;

    public RelatedSearch(SuggestionItem request) {
        this.request = request;
    }

    public String getLine1() {
        return request.getLine1();
    }

    public SuggestionItem getSearchRequest() {
        return request;
    }
}
