package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.EventLocation;

/**
 * A block of styled text lines (the public form of an nb formatted-text location).
 */
public class FormattedTextBlock implements LTKObject {
    private EventLocation internal;

    public FormattedTextBlock(EventLocation internal) {
        this.internal = internal;
    }

    public Object getInternalObject() {
        return internal;
    }
}
