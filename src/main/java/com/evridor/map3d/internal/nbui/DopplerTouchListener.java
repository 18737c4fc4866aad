/*
 * Consumes every touch on the doppler toolbar while its view is visible, so touches do not fall
 * through; when it is hidden, touches pass on.
 */
package com.evridor.map3d.internal.nbui;

import android.view.MotionEvent;
import android.view.View;

class DopplerTouchListener implements View.OnTouchListener {
    final DopplerToolBar toolBar;

    DopplerTouchListener(DopplerToolBar dopplerToolBar) {
        toolBar = dopplerToolBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return toolBar.view.getVisibility() == View.VISIBLE;
    }
}
