package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.SliceResult;

/**
 * Which part of all results a reply holds: its first and last index and the total.
 */
public class ResultSlice implements LTKObject {
    private SliceResult internal;

    public ResultSlice(SliceResult internal) {
        this.internal = internal;
    }

    public int getStart() { return internal.getStart(); }

    public int getEnd() { return internal.getEnd(); }

    public int getTotal() { return internal.getTotal(); }

    public Object getInternalObject() { return internal; }
}
