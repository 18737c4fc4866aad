/*
 * Wraps an nb OperatingHours unchanged; getInternalObject returns the same reference passed to the
 * constructor, with no copying or checks.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.search.OperatingHours;

/**
 * The opening hours of a POI.
 */
public class HoursOfOperation implements LTKObject {
    private OperatingHours internal;

    public HoursOfOperation(OperatingHours internal) {
        this.internal = internal;
    }

    public Object getInternalObject() {
        return internal;
    }
}
