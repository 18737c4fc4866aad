/*
 * Abstract base for the map's toolbar view. It only passes the three FrameLayout constructors
 * through and declares what subclasses must provide: the animation toolbar (show with a legend,
 * hide, button state, timestamp), debug info display, controller wiring and layout bounds.
 */
package com.evridor.map3d.internal.nbui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evridor.map3d.internal.jni.NativeMapController;

/**
 * Map toolbar
 */
public abstract class MapToolBar extends FrameLayout {

    public MapToolBar(Context context) {
        super(context);
    }

    public MapToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void enableDebugView(boolean enable);

    public abstract DopplerToolBar getDopplerToolBar();

    public abstract void hideDopplerToolBar();

    public abstract void onDopplerButtonStateUpdate(boolean playing);

    /**
     * Takes a time in GPS seconds, the same unit that DopplerToolBar.updateTime converts.
     */
    public abstract void onDopplerTimestampUpdate(int timeInGpsSeconds);

    public abstract void setNativeMapController(NativeMapController nativeMapController);

    public abstract void setToolbarLayout(int left, int top, int right, int bottom);

    public abstract void showDopplerToolBar(MapLegendInfo legendInfo);

    public abstract void toggleDebugInfo();

    public abstract void updateDebugInfo(String debugInfoString);
}
