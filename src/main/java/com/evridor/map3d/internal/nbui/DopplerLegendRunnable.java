/*
 * Rebuilds the doppler toolbar's legend when run, storing the looked-up container back into
 * toolBar.legendContainer.
 */
package com.evridor.map3d.internal.nbui;

import android.view.View;
import android.widget.LinearLayout;

import com.evridor.mapkit3d.R;

class DopplerLegendRunnable implements Runnable {
    final DopplerToolBar toolBar;

    DopplerLegendRunnable(DopplerToolBar dopplerToolBar) {
        toolBar = dopplerToolBar;
    }

    @Override
    public void run() {
        toolBar.legendContainer = (LinearLayout) toolBar.view.findViewById(R.id.maplegend_bar);
        // Nothing changes if the layout has no legend bar or no legend info is set. Otherwise the
        // old children are removed, so exactly one legend view remains.
        if (toolBar.legendContainer != null && toolBar.legendInfo != null) {
            toolBar.legendContainer.removeAllViews();
            View legendView = toolBar.createLegendView(toolBar.legendInfo);
            toolBar.legendContainer.addView(legendView);
        }
    }
}
