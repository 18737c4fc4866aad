/*
 * Read-only view of an nb ResultDescription: each line getter delegates to the wrapped object at
 * call time and so reflects later changes to it, and getInternalObject returns that same object.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;

/**
 * The up to three lines that describe a search's results.
 */
public class ResultDescription implements LTKObject {
    private com.jalnetec.nb.data.ResultDescription internal;

    public ResultDescription(com.jalnetec.nb.data.ResultDescription internal) {
        this.internal = internal;
    }

    public String getLine1() { return internal.getLine1(); }

    public String getLine2() { return internal.getLine2(); }

    public String getLine3() { return internal.getLine3(); }

    public Object getInternalObject() { return internal; }
}
