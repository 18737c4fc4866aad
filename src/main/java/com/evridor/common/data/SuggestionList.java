/*
 * Read-only view of an nb singlesearch suggestion list whose getters delegate at call time.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;

/**
 * A named list of suggestions.
 */
public class SuggestionList implements LTKObject {
    private com.jalnetec.nb.search.singlesearch.SuggestionList internal;

    public SuggestionList(com.jalnetec.nb.search.singlesearch.SuggestionList internal) {
        this.internal = internal;
    }

    public String getName() { return internal.getName(); }

    public int getSuggestMatchCount() { return internal.getResultCount(); }

    /**
     * Builds a new SuggestMatch wrapper on every call, so two calls for one index never return the
     * same object.
     */
    public SuggestMatch getSuggestMatch(int index) { return new SuggestMatch(internal.getMatch(index)); }

    public Object getInternalObject() { return internal; }
}
