/*
 * Mutable holder for two objects with public fields, built by PairEnumeration.
 */
package com.jalnetec.util.stream;

public class Pair2 {
    public Object first, second;

    public Pair2(Object a, Object b) {
        first = a;
        second = b;
    }
}
