package com.evridor.map3d.internal.nbui;

import android.content.Context;
import android.widget.Toast;

import com.evridor.map3d.MapController;
import com.evridor.map3d.internal.gesture.GestureParameters;
import com.evridor.mapkit3d.R;

/**
 * Provide interface for .SO.
 * 
 */
public class NativeMapSurfaceController implements MapController.OnToastEnabledListener {
    private MapLegendInfo mapLegendInfo = null;
    private MapToolBar mapToolbar;
    private long mNativeSurfaceViewContext;
    private final Context context;
    /**
     * Tip codes accepted by showTip; any other value gives no string and no toast.
     */
    private static final int TIP_ZOOM_IN_FOR_TRAFFIC = 2;
    private static final int TIP_ZOOM_OUT_FOR_ANIMATION = 3;
    private static final int TIP_NO_TRAFFIC_INFO = 1;
    /**
     * Set through onToastEnabled; it only decides whether later tips are shown.
     */
    private boolean isToastEnabled = true;

    /**
     * Holds the last "zoom out for animation" tip so that showing the legend can cancel it.
     */
    private Toast dopplerToast = null;

    public NativeMapSurfaceController(Context mContext, MapToolBar mapToolbar) {
        this.context = mContext;
        this.mapToolbar = mapToolbar;
    }

    /**
     * Add a new color bar to the legend info.
     * 
     * @param name The color bar name.
     */
    private int addMapLengedBar(String name) {
        // The legend is created with the first bar, and later bars and colors accumulate in that
        // one instance.
        if (mapLegendInfo == null) {
            mapLegendInfo = new MapLegendInfo();
        }
        // Returns the bar index that addMapLengedColor expects as its colorBar.
        return mapLegendInfo.addColorBar(name);
    }

    /**
     * Add a new color to the color bar in a legend info.
     * 
     * @param colorBar The color bar index.
     * @param color The color to be added.
     */
    private void addMapLengedColor(int colorBar, int color) {
        // Colors that arrive before any bar exists are dropped.
        if (mapLegendInfo != null) {
            mapLegendInfo.addColor(colorBar, color);
        }
    }

    public void changeSurfaceSize(int w, int h) {
        this.onSurfaceSizeChanged(w, h);
    }

    /**
     * Handle the view gestures.
     * 
     * @param gestureParameters
     */
    public int handleViewGesture(GestureParameters gestureParameters) {
        // Unpacks the parameter object into the native method's flat argument list; the native
        // result is returned unchanged.
        return handleViewGesture(gestureParameters.gestureType, gestureParameters.state, gestureParameters.scale,
                gestureParameters.rotationAngle, gestureParameters.tiltAngle, gestureParameters.locationInViewX,
                gestureParameters.locationInViewY, gestureParameters.velocityInViewX,
                gestureParameters.velocityInViewY, gestureParameters.scaleVelocity,
                gestureParameters.rotationVelocity, gestureParameters.viewSizeX,
                gestureParameters.viewSizeY);
    }

    native int handleViewGesture(int gestureType, int state, float scale, float rotationAngle,
            float tiltAngle, float locationInViewX, float locationInViewY, float velocityInViewX,
            float velocityInViewY, float scaleVelocity, float rotationVelocity, float viewSizeX,
            float viewSizeY);

    /**
     * Tells the native side that the surface was created.
     * 
     * @param surfaceHolder The surface.
     */
    public native void onSurfaceCreated(Object surfaceHolder);

    /**
     * Tells the native side that the surface was destroyed.
     */
    public native void onSurfaceDestroyed();

    /**
     * Tells the native side that the surface size changed.
     * 
     * @param w The changed width.
     * @param h The changed height.
     */
    public native void onSurfaceSizeChanged(int w, int h);

    /**
     * Tells the native side that the surface was updated.
     * 
     * @param surfaceHolder The surface.
     */
    public native void onSurfaceUpdated(Object surfaceHolder);

    /**
     * Switch the debug information view.
     */
    private void enableDebugInfo(boolean enable) {
        mapToolbar.enableDebugView(enable);
    }

    /**
     * Hide the map legend.
     */
    private void hideMapLenged() {
        mapToolbar.hideDopplerToolBar();
    }

    private static String getTipString(Context context, int tipType) {
        String str = null;
        // Unknown types return null, and showTip then does nothing.
        switch (tipType) {
        case TIP_ZOOM_IN_FOR_TRAFFIC:
            str = context.getResources().getString(R.string.zoom_in_for_traffic);
            break;
        case TIP_NO_TRAFFIC_INFO:
            str = context.getResources().getString(R.string.no_traffic);
            break;
        case TIP_ZOOM_OUT_FOR_ANIMATION:
            str = context.getResources().getString(R.string.no_doppler);
            break;
        default:
        }
        return str;
    }

    /**
     * Show debug information.
     * 
     * @param debugInfo Debug information.
     */
    private void setDebugInfo(String debugInfo) {
        mapToolbar.updateDebugInfo(debugInfo);
    }

    /**
     * Show the map legend.
     */
    private void showMapLenged() {
        // Otherwise the doppler tip would stay on screen over the legend.
        if (dopplerToast != null) {
            dopplerToast.cancel();
        }
        // mapLegendInfo is still null if no bar has been added.
        mapToolbar.showDopplerToolBar(mapLegendInfo);
    }

    /**
     * Show a tip as a toast.
     */
    private void showTip(int type) {

        String str = getTipString(context, type);
        if (str != null) {
            // Built even when toasts are disabled, so a disabled doppler tip is still stored and
            // can be cancelled later.
            Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
            if (isToastEnabled) {
                toast.show();
            }
            // Only the most recent doppler tip is kept; an earlier one can no longer be cancelled
            // from here.
            if (type == TIP_ZOOM_OUT_FOR_ANIMATION) {
                dopplerToast = toast;
            }
        }

    }

    /**
     * Update the doppler button state.
     */
    private void updateButtonState(boolean enable) {
        mapToolbar.onDopplerButtonStateUpdate(enable);
    }

    /**
     * update time label.
     * 
     * @param time
     */
    private void updateTimestampLabel(int time) {
        mapToolbar.onDopplerTimestampUpdate(time);
    }

    private void updateState(int state) {
    }

    @Override
    public void onToastEnabled(boolean isEnabled) {
        // Toasts already on screen are not cancelled.
        isToastEnabled = isEnabled;
    }
}
