/*
 * Wraps a Vector of address lines read by index; the constructor keeps the given Vector itself, so
 * later changes to it show through.
 */
package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * The extended address lines of a location ("extended-address").
 */
public class AddressExtension {
    private Vector lines;

    public AddressExtension(Vector lines) {
        this.lines = lines;
    }

    public String getExtendedAddress(int i) { return (String) lines.elementAt(i); }

    public int getExtendedAddressCount() { return lines.size(); }

    /**
     * clone gives a new Vector holding the same String elements.
     */
    public AddressExtension copy() { return new AddressExtension((Vector) lines.clone()); }
}
