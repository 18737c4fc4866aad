/*
 * Read-only view of an SDK TransactionError2: code, detailed code and description are read from it
 * at each call rather than copied, and getInternalObject returns that same object.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;

import evridor.sdk.TransactionError2;

/**
 * Why a transaction failed: its code, detailed code and description.
 */
public class TransactionError implements LTKObject {
    private TransactionError2 internal;

    public TransactionError(TransactionError2 internal) {
        this.internal = internal;
    }

    public Long getCode() { return internal.getCode(); }

    public Long getDetailedCode() { return internal.getDetailedCode(); }

    public String getDescription() { return internal.getDescription(); }

    public Object getInternalObject() { return internal; }
}
