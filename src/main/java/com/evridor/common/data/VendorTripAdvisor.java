/*
 * Wraps an nb PoiVendor and returns the same reference from getInternalObject; VANDER_NAME_TA is a
 * public name constant for this vendor kind.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;

/**
 * Vendor content attached to a POI.
 */
public class VendorTripAdvisor implements LTKObject {
    public static final String VANDER_NAME_TA = "TA";
    private com.jalnetec.nb.search.PoiVendor internal;

    public VendorTripAdvisor(com.jalnetec.nb.search.PoiVendor internal) {
        this.internal = internal;
    }

    public Object getInternalObject() {
        return internal;
    }
}
