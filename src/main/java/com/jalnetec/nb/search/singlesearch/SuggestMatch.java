package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.search.SearchFilter;

import java.util.ArrayList;

/**
 * One suggestion of a suggest search: up to three display lines, its distance and match type, the
 * filter that runs it and its icon ids.
 */
public class SuggestMatch implements SuggestionItem {
    private float distance;
    private String line1, line2, line3, matchType;
    private SingleSearchFilter filter;
    private ArrayList iconIds = new ArrayList();

    public SuggestMatch(float distance, String line1, String line2, String line3, String matchType,
            SingleSearchFilter filter) {
        this.distance = distance;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.matchType = matchType;
        this.filter = filter;
    }

    public void setIconIds(ArrayList iconIds) { this.iconIds = iconIds; }

    public ArrayList getIconIds() { return iconIds; }

    public float getDistance() { return distance; }

    public String getLine1() { return line1; }

    public String getLine2() { return line2; }

    public String getLine3() { return line3; }

    public String getMatchType() { return matchType; }

    public SingleSearchFilter getFilter() { return filter; }

    public SearchFilter getSearchFilter() { return filter; }
}
