package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.Pair;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The filter of a search (key/value pairs and a result style); the public form of the nb filter.
 */
public class SearchFilter implements LTKObject {
    private com.jalnetec.nb.search.SearchFilter internal;

    public SearchFilter() {
        this(new com.jalnetec.nb.search.SearchFilter() {});
    }

    public SearchFilter(com.jalnetec.nb.search.SearchFilter internal) {
        this.internal = internal;
    }

    /** Replaces the pair with this key, or adds it. */
    public void updateSearchPair(String key, String value) {
        internal.setFilter(new Pair(key, value));
    }

    /** Adds a pair (an existing key is kept beside it). */
    public void addKeyValuePair(String key, String value) {
        internal.addFilter(new Pair(key, value));
    }

    public int getFilterCount() {
        return internal.getFilterCount();
    }

    public com.evridor.common.data.Pair getSearchPair(int i) {
        Pair p = internal.getFilter(i);
        return new com.evridor.common.data.Pair(p.getKey(), p.getValue());
    }

    public String getResultStyle() {
        return internal.getResultStyle();
    }

    public void setResultStyle(String resultStyle) {
        internal.setResultStyle(resultStyle);
    }

    public void serialize(DataOutputStream out) throws IOException {
        internal.serialize(out);
    }

    public void deserialize(DataInputStream in) throws IOException {
        internal.deserialize(in);
    }

    public Object getInternalObject() {
        return internal;
    }

    public String toString() {
        return internal.toString();
    }
}
