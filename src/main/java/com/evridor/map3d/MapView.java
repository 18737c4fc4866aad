package com.evridor.map3d;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evridor.common.LTKContext;
import com.evridor.map3d.internal.MapSurfaceView;
import com.evridor.map3d.internal.NBAssetManager;
import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.internal.nbui.MapToolBarImpl;
import com.evridor.map3d.internal.nbui.NativeMapSurfaceController;

/**
 * The 3D map view. initialize builds the map for an LTK context; the map is created once the view is
 * attached, and MapStatusListener is told when it is created and ready.
 */
public class MapView extends FrameLayout {
    private NativeMapController nativeMapController;
    private MapController mapController;
    private MapSurfaceView mapSurfaceView;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The assets named by options.assetsFolder are copied to the cache first; their folder becomes the
     * resource folder unless options names one.
     */
    public void initialize(MapOptions options, LTKContext ltkContext) {
        Context context = getContext();
        NBAssetManager assetManager = new NBAssetManager(context);
        if (options.assetsFolder != null) {
            assetManager.setupAssets(options.assetsFolder);
            if (options.resourceFolder == null) {
                options.resourceFolder = assetManager.getResourceFolder();
            }
        }
        nativeMapController = new NativeMapController(context, ltkContext, options);
        mapController = new MapController(context, nativeMapController);
        nativeMapController.setMapController(mapController);
        MapToolBarImpl toolBar = new MapToolBarImpl(context);
        NativeMapSurfaceController surfaceController = new NativeMapSurfaceController(context, toolBar);
        mapSurfaceView = new MapSurfaceView(context, nativeMapController, surfaceController, mapController,
                assetManager);
        nativeMapController.setMapSurfaceView(mapSurfaceView);
        nativeMapController.setMapToolBar(toolBar);
        toolBar.setNativeMapController(nativeMapController);
        mapController.setOnToastEnabledListener(surfaceController);
        addView(mapSurfaceView);
        addView(toolBar);
    }

    public MapController getController() {
        return mapController;
    }

    public void setMapStatusListener(MapStatusListener listener) {
        nativeMapController.setMapStatusListener(listener);
    }

    /** The host's lifecycle may reach these before initialize(): nothing to resume or pause then. */
    public void onResume() {
        if (nativeMapController != null) nativeMapController.setBackground(false);
    }

    public void onPause() {
        if (nativeMapController == null) return;
        nativeMapController.setBackground(true);
        nativeMapController.pauseSurface();
    }
}
