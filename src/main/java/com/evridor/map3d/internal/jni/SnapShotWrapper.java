package com.evridor.map3d.internal.jni;

import android.graphics.Bitmap;

import com.evridor.map3d.MapController;

/**
 * Carries a snapshot request to the native map, which answers through onSnapShot with the ARGB pixels.
 */
public class SnapShotWrapper {
    private final MapController.SnapshotReadyListener listener;

    public SnapShotWrapper(MapController.SnapshotReadyListener listener) {
        this.listener = listener;
    }

    /** Called by the native map. */
    public void onSnapShot(int[] pixels, int width, int height) {
        if (listener != null) {
            listener.onSnapshotReady(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        }
    }
}
