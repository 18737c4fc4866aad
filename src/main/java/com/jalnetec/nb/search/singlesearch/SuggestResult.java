/*
 * Holds the query string and its suggestions in the order addMatch appended them.
 */
package com.jalnetec.nb.search.singlesearch;

import java.util.Vector;

/**
 * The suggestions found for a query.
 */
public class SuggestResult {
    private String query;
    private Vector matches = new Vector();

    public SuggestResult(String query) {
        this.query = query;
    }

    public String getQuery() { return query; }

    public void addMatch(SuggestMatch match) { matches.addElement(match); }

    public int getResultCount() { return matches.size(); }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getResultCount() minus 1.
     */
    public SuggestMatch getMatch(int index) { return (SuggestMatch) matches.elementAt(index); }
}
