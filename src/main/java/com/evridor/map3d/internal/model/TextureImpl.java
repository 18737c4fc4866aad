package com.evridor.map3d.internal.model;

import android.graphics.Bitmap;

import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Texture;

/**
 * A texture sent to the native map under an id of its own; recycled when the map refuses it or once detached.
 */
public class TextureImpl implements Texture {
    private static int nextId = 1;
    private final NativeMapController nativeMapController;
    private int id;

    public TextureImpl(NativeMapController nativeMapController, Bitmap bitmap) {
        this.nativeMapController = nativeMapController;
        synchronized (TextureImpl.class) {
            id = nextId++;
        }
        if (!nativeMapController.addTex(this, bitmap)) {
            id = 0;
        }
    }

    public int getId() {
        return id;
    }

    public void detach() {
        id = 0;
    }

    @Override
    public boolean isRecycled() {
        return id == 0;
    }
}
