/*
 * Toggles doppler playback on each click, keeping the button icon, the playing flag and the native
 * controller in step.
 */
package com.evridor.map3d.internal.nbui;

import android.view.View;

import com.evridor.mapkit3d.R;

class DopplerPlayPauseListener implements View.OnClickListener {
    final DopplerToolBar toolBar;

    DopplerPlayPauseListener(DopplerToolBar dopplerToolBar) {
        toolBar = dopplerToolBar;
    }

    @Override
    public void onClick(View v) {
        if (toolBar.playing) {
            toolBar.playPauseButton.setImageResource(R.drawable.start);
            toolBar.playing = false;
            toolBar.nativeMapController.pauseDoppler();
            // pausedByUser becomes true only after a pause made through this button, and it is
            // cleared again on resume.
            toolBar.pausedByUser = true;
        } else {
            toolBar.playPauseButton.setImageResource(R.drawable.pause);
            toolBar.playing = true;
            toolBar.nativeMapController.playDoppler();
            toolBar.pausedByUser = false;
        }
    }
}
