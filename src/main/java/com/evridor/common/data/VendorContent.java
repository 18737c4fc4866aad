/*
 * Holds any vendor object as given, untyped, and returns that same reference from
 * getInternalObject without checks.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;

/**
 * Vendor content attached to a POI.
 */
public class VendorContent implements LTKObject {
    private Object internal;

    public VendorContent(Object internal) {
        this.internal = internal;
    }

    public Object getInternalObject() {
        return internal;
    }
}
