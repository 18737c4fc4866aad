/*
 * Hosts the map toolbar layout and forwards doppler and debug requests to the DopplerToolBar and
 * MapDebugView found inside it. Each constructor inflates the layout and applies the margins. The
 * margins are applied again whenever setToolbarLayout stores new values or the configuration
 * changes. Debug toggling goes through the native controller, so setNativeMapController must be
 * called before toggleDebugInfo.
 */
package com.evridor.map3d.internal.nbui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evridor.map3d.internal.MapDebugView;
import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.mapkit3d.R;

public class MapToolBarImpl extends MapToolBar {
    private DopplerToolBar dopplerToolBar;
    private MapDebugView debugView;
    private View mapToolbar;
    private NativeMapController nativeMapController;
    /**
     * These margins are stored by setToolbarLayout; until it is called they are zero, so a
     * landscape toolbar starts with no margins.
     */
    private int toolbarLeft = 0;
    private int toolbarBottom = 0;
    private int toolbarRight = 0;
    private int toolbarTop = 0;
    private Context mContext;

    public MapToolBarImpl(Context context) {
        super(context);
        mContext = context;
        initViews(context);
    }

    public MapToolBarImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MapToolBarImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void applyLayoutMargins(Configuration config) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mapToolbar.getLayoutParams();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses the margins given to setToolbarLayout.
            lp.leftMargin = toolbarLeft;
            lp.bottomMargin = toolbarBottom;
            lp.topMargin = toolbarTop;
            lp.rightMargin = toolbarRight;
        } else {
            // Otherwise the side margins come from the resources.
            lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.map_toolbar_padding_left);
            // The top margin is left as it was, so after a landscape layout with top 40, rotating
            // keeps a top margin of 40.
            lp.bottomMargin = toolbarBottom;
            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.map_toolbar_padding_right);
        }
        // Setting the params back triggers a new layout pass with the changed margins.
        mapToolbar.setLayoutParams(lp);
    }

    private void initViews(Context context) {
        // The view is inflated without a parent and only gets layout params from addView, so
        // applyLayoutMargins must run after addView.
        mapToolbar = LayoutInflater.from(context).inflate(R.layout.map_toolbar, null);
        addView(mapToolbar);
        // The other methods assume both children exist in the inflated layout.
        dopplerToolBar = (DopplerToolBar) mapToolbar.findViewById(R.id.doppler_toolbar);
        debugView = (MapDebugView) mapToolbar.findViewById(R.id.map_debug_view);
        applyLayoutMargins(getResources().getConfiguration());
    }

    @Override
    public void enableDebugView(boolean enable) {
        if (enable) {
            debugView.setVisibility(VISIBLE);
        } else {
            debugView.setVisibility(GONE);
        }
    }

    @Override
    public DopplerToolBar getDopplerToolBar() {
        return dopplerToolBar;
    }

    @Override
    public void hideDopplerToolBar() {
        dopplerToolBar.hide();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Margins are recomputed from the configuration passed in rather than the resources'
        // current one.
        applyLayoutMargins(newConfig);
    }

    @Override
    public void onDopplerButtonStateUpdate(boolean enable) {
        dopplerToolBar.updateButtonState(enable);
    }

    @Override
    public void onDopplerTimestampUpdate(int timestamp) {
        dopplerToolBar.updateTime(timestamp);
    }

    @Override
    public void setNativeMapController(NativeMapController nativeMapController) {
        this.nativeMapController = nativeMapController;
        // The same controller is passed on to the doppler toolbar.
        dopplerToolBar.setNativeMapController(nativeMapController);
    }

    @Override
    public void setToolbarLayout(int left, int top, int right, int bottom) {
        toolbarBottom = bottom;
        toolbarLeft = left;
        toolbarRight = right;
        toolbarTop = top;
        applyLayoutMargins(getResources().getConfiguration());
    }

    @Override
    public void showDopplerToolBar(MapLegendInfo mapLegendInfo) {
        dopplerToolBar.show(mapLegendInfo);
    }

    @Override
    public void toggleDebugInfo() {
        // Visibility is not changed here; the native controller is asked to disable the debug view
        // when it is visible and enable it otherwise.
        if (debugView.getVisibility() == VISIBLE) {
            nativeMapController.enableDebugView(false);
        } else {
            nativeMapController.enableDebugView(true);
        }
    }

    @Override
    public void updateDebugInfo(String info) {
        debugView.update(info);
    }
}
