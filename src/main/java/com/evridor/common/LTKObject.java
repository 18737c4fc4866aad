package com.evridor.common;

/**
 * A public LTK object that wraps an internal SDK object.
 */
public interface LTKObject {
    /**
     * @return The internal object represented by this LTK object.
     */
    Object getInternalObject();
}
