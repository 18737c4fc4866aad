package com.evridor.map3d.internal.model;

import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Layer;
import com.evridor.map3d.model.TileProvider;

/**
 * A custom tile layer held by the native map; the native side asks its TileProviderImpl for tiles.
 */
public class LayerImpl implements Layer {
    private long id;
    private boolean detached;

    /**
     * The native layer takes the draw order as mainOrder * 256 + subOrder (subOrder is 0 to 255) and the zoom
     * range as reference, min, max in place of a rectangle.
     */
    public LayerImpl(NativeMapController nativeMapController, TileProvider tileProvider, int mainOrder, int subOrder,
            int reference, int minZoomLevel, int maxZoomLevel, boolean visible) {
        TileProviderImpl provider = new TileProviderImpl(tileProvider);
        id = nativeMapController.addLayer(provider, mainOrder * 256 + subOrder, reference, minZoomLevel,
                maxZoomLevel, 0, false);
        provider.setLayerId(id);
        if (id != 0 && !visible) {
            nativeMapController.setLayerVisible(id, false);
        }
    }

    public long getId() {
        return id;
    }

    public boolean isDetatched() {
        return detached;
    }

    public void detach() {
        detached = true;
        id = 0;
    }
}
