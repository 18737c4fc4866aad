/*
 * Holds two strings in final fields set once by the constructor; neither is checked, so either may
 * be null.
 */
package com.jalnetec.nb.data;

public final class StringPair {
    private final String first;
    private final String second;

    public StringPair( String first, String second ) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
