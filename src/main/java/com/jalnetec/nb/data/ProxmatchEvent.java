package com.jalnetec.nb.data;

import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.singlesearch.RelatedSearch;
import com.jalnetec.nb.search.singlesearch.RelatedSearchItem;
import com.jalnetec.nb.search.singlesearch.SuggestionItem;

/**
 * One proxmatch content item of a search reply: the event content, its filter and an optional
 * related search. The event content is the reference that carries the item's cookie.
 */
public class ProxmatchEvent {
    private SearchResult2 eventContent;
    private SearchFilter searchFilter;
    private SuggestionItem suggestion;

    public void setEventContent(SearchResult2 eventContent) { this.eventContent = eventContent; }

    public SearchResult2 getEventContent() { return eventContent; }

    public SearchResult2 getReference() { return eventContent; }

    public void setSearchFilter(SearchFilter searchFilter) { this.searchFilter = searchFilter; }

    public SearchFilter getSearchFilter() { return searchFilter; }

    public void setSuggestion(SuggestionItem suggestion) { this.suggestion = suggestion; }

    public RelatedSearchItem getRelatedSearch() { return suggestion == null ? null : new RelatedSearch(suggestion); }
}
