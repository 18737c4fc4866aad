/*
 * Image button that shows one of three icons for the map's location tracking modes. Each show
 * method does nothing unless setLocateMeButtonEnabled(true) has been called; otherwise it sets its
 * icon and makes the button visible. hide makes it invisible while keeping its layout space.
 * Disabling does not hide a button that is already shown.
 */
package com.evridor.map3d.internal.nbui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.mapkit3d.R;

public class LocateMeButton extends ImageView {
    /**
     * False by default, so the button cannot be shown until it is enabled.
     */
    private boolean locateMeEnabled;

    class OpacityListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            nativeMapController.setAnimationLayerOpacity(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private NativeMapController nativeMapController;

    private Context context;

    public LocateMeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LocateMeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public LocateMeButton(Context context) {
        super(context);
        this.context = context;
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void setLocateMeButtonEnabled(boolean enable) {
        locateMeEnabled = enable;
    }

    public void setNativeMapController(NativeMapController nativeMapController) {
        this.nativeMapController = nativeMapController;
    }

    /**
     * Uses the compass icon; showFollowMeAnyHeading uses the on icon and showLocateMe the off
     * icon.
     */
    public void showFollowMe() {
        if (!locateMeEnabled) {
            return;
        }
        setImageResource(R.drawable.followme_compass);
        setVisibility(View.VISIBLE);
    }

    public void showFollowMeAnyHeading() {
        if (!locateMeEnabled) {
            return;
        }
        setImageResource(R.drawable.followme_on);
        setVisibility(View.VISIBLE);
    }

    public void showLocateMe() {
        if (!locateMeEnabled) {
            return;
        }
        setImageResource(R.drawable.followme_off);
        setVisibility(View.VISIBLE);
    }

}
