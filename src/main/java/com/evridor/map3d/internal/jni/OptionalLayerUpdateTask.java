/*
 * Decodes the native map's layer-name bytes as UTF-8 and splits them on newlines. Each non-empty
 * name becomes an OptionalLayer, the list replaces the controller's optionalLayers, and then the
 * listener is notified if one is set.
 */
package com.evridor.map3d.internal.jni;

import com.evridor.map3d.model.OptionalLayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the native map's optional layer list (UTF-8 style names, one a line) into OptionalLayers and tells
 * the listener.
 */
class OptionalLayerUpdateTask implements Runnable {
    private final NativeMapController controller;
    private final byte[] data;

    OptionalLayerUpdateTask(NativeMapController controller, byte[] data) {
        this.controller = controller;
        this.data = data;
    }

    @Override
    public void run() {
        List<OptionalLayer> layers = new ArrayList<OptionalLayer>();
        // Null data leaves the list empty, so the layers are still cleared and the listener still
        // fires.
        if (data != null) {
            for (String name : new String(data, StandardCharsets.UTF_8).split("\n")) {
                // Inner blank lines are dropped, so "a\n\nb" yields two layers, a and b.
                if (!name.isEmpty()) layers.add(new OptionalLayer(name));
            }
        }
        controller.optionalLayers = layers;
        if (controller.onOptionalLayersUpdatedListener != null) {
            controller.onOptionalLayersUpdatedListener.onOptionalLayersUpdated();
        }
    }
}
