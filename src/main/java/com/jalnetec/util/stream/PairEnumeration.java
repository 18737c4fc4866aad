/*
 * Walks two Enumerations in step, yielding a Pair2 of their elements until either runs out; each
 * nextElement advances both.
 */
package com.jalnetec.util.stream;

import java.util.Enumeration;

public class PairEnumeration implements Enumeration {
    private Enumeration eb, ec;
    public PairEnumeration(Enumeration b, Enumeration c) {
        eb = b;
        ec = c;
    }

    public boolean hasMoreElements() {
        return eb.hasMoreElements() && ec.hasMoreElements();
    }

    public Object nextElement() {
        return new Pair2(eb.nextElement(), ec.nextElement());
    }
}
