/*
 * Read-only view of an nb singlesearch SuggestMatch, read through at each call;
 * SuggestionList.getSuggestMatch builds a fresh one for every match it hands out.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;

/**
 * One suggestion of a suggestion search: its lines, distance and match type.
 */
public class SuggestMatch implements LTKObject {
    private com.jalnetec.nb.search.singlesearch.SuggestMatch internal;

    public SuggestMatch(com.jalnetec.nb.search.singlesearch.SuggestMatch internal) {
        this.internal = internal;
    }

    public String getLine1() { return internal.getLine1(); }

    public String getLine2() { return internal.getLine2(); }

    public String getLine3() { return internal.getLine3(); }

    /**
     * The float distance is passed on as the nb match holds it, unconverted.
     */
    public float getDistance() { return internal.getDistance(); }

    public String getMatchType() { return internal.getMatchType(); }

    public Object getInternalObject() { return internal; }
}
