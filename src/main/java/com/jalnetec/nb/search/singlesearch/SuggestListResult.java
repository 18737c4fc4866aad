package com.jalnetec.nb.search.singlesearch;

import java.util.Vector;

/**
 * The suggestion lists of a suggest-list reply, in reply order.
 */
public class SuggestListResult {
    private Vector lists = new Vector();

    public void addList(SuggestionList list) { lists.addElement(list); }

    public int getResultCount() { return lists.size(); }

    public SuggestionList getList(int index) { return (SuggestionList) lists.elementAt(index); }
}
