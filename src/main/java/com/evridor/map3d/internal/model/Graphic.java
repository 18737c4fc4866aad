package com.evridor.map3d.internal.model;

import com.evridor.map3d.internal.jni.NativeMapController;

/**
 * A geographic graphic held by the native map under its id; 0 once removed.
 */
public abstract class Graphic {
    protected long id;
    protected final NativeMapController nativeMapController;

    protected Graphic(long id, NativeMapController nativeMapController) {
        this.id = id;
        this.nativeMapController = nativeMapController;
    }

    public long getId() {
        return id;
    }

    public void detach() {
        id = 0;
    }
}
