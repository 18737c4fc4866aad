/*
 * Pairs a list name with its suggestions, kept in the order addMatch appended them, duplicates
 * included.
 */
package com.jalnetec.nb.search.singlesearch;

import java.util.Vector;

/**
 * A named list of suggestions (one suggest-list of a reply).
 */
public class SuggestionList {
    private String name;
    private Vector matches = new Vector();

    public SuggestionList(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void addMatch(SuggestMatch match) { matches.addElement(match); }

    public int getResultCount() { return matches.size(); }

    /**
     * An index outside 0 to getResultCount() minus 1 makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public SuggestMatch getMatch(int index) { return (SuggestMatch) matches.elementAt(index); }
}
