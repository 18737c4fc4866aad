/*
 * Builds zoom and traffic buttons as children of the map view, starts both hidden, and stacks the
 * visible ones at the bottom right when the map lays out. Button clicks change the map directly;
 * updateControls then pulls the zoom level and traffic state back, so the buttons reflect the map
 * whatever changed it.
 */
package com.evridor.map.android;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

/**
 * The zoom and traffic buttons a MapView lays over the bottom right of the map. Which ones show
 * comes from the map configuration; their states follow the map when it reports an update.
 */
class MapControls {
    private final MapView mapView;
    private final ZoomControls zoomButtons;
    private final ToggleButton trafficButton;

    MapControls(Context context, MapView map) {
        mapView = map;
        zoomButtons = new ZoomControls(context);
        zoomButtons.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                zoomBy(1);
            }
        });
        zoomButtons.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                zoomBy(-1);
            }
        });
        trafficButton = new ToggleButton(context);
        trafficButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The toggle has already flipped when the click arrives, so isChecked is the state
                // wanted.
                mapView.showTrafficLayer(trafficButton.isChecked());
            }
        });
        map.addView(zoomButtons);
        map.addView(trafficButton);
        // Both buttons start GONE and take no room in onLayout until shown.
        resetControls();
    }

    private void zoomBy(int delta) {
        int zoom = mapView.getZoomLevel() + delta;
        // A step outside the range is dropped: at zoom 20 with maximum 20, zoom-in yields 21 and
        // the map stays put.
        if (zoom >= mapView.getMinimumZoomLevel() && zoom <= mapView.getMaximumZoomLevel()) {
            mapView.setZoomLevel(zoom, true);
        }
        // Runs even when nothing changed, re-syncing the enabled states.
        updateControls();
    }

    void resetControls() {
        applyZoomButtons(false);
        applyTrafficButton(false);
    }

    void applyZoomButtons(boolean show) {
        zoomButtons.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void applyTrafficButton(boolean show) {
        trafficButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void updateControls() {
        int zoom = mapView.getZoomLevel();
        zoomButtons.setIsZoomInEnabled(zoom < mapView.getMaximumZoomLevel());
        zoomButtons.setIsZoomOutEnabled(zoom > mapView.getMinimumZoomLevel());
        trafficButton.setChecked(mapView.isTrafficLayerVisible());
    }

    /** Places the buttons at the bottom right of (l, t, r, b), the traffic button above the zoom buttons. */
    void onLayout(boolean changed, int l, int t, int r, int b) {
        int bottom = b;
        for (View v : new View[] {zoomButtons, trafficButton}) {
            if (v.getVisibility() == View.GONE) {
                continue;
            }
            v.measure(View.MeasureSpec.makeMeasureSpec(r - l, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(b - t, View.MeasureSpec.AT_MOST));
            v.layout(r - v.getMeasuredWidth(), bottom - v.getMeasuredHeight(), r, bottom);
            // Each visible button moves the floor up by its height: with b 800 and zoom buttons 50
            // high, traffic sits above 750; if zoom is hidden, traffic takes the bottom.
            bottom -= v.getMeasuredHeight();
        }
    }
}
