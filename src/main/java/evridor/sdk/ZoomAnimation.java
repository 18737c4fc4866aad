/*
 * Animates a zoom change by reporting progress values to a listener instead of transforming a
 * view. On each frame, the zoom amount set by setZoom is scaled by the interpolated time and
 * handed to the listener. setListener registers the same object for progress and for the standard
 * start, end and repeat callbacks. initialize fixes a 400 ms linear run that keeps its final
 * state.
 */
package evridor.sdk;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * An animation for zooming in or out the MapView.
 * 
 *
 */
public class ZoomAnimation extends Animation {

    private AnimationProgressListener listener;

    private double zoom;
    
    public void setListener(AnimationProgressListener listener) {
        this.listener = listener;
        super.setAnimationListener(listener);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With linear interpolation the value climbs from 0 to zoom; e.g. zoom 2.0 at
        // interpolatedTime 0.25 gives 0.5.
        double value = zoom * interpolatedTime;
        
        if (listener != null) {
            listener.onAnimationProgress(this, value);
        }
        
    }
    
    public void setZoom(double zoom) {
        this.zoom = zoom;
    }
    
    /** {@inheritDoc} */
    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        
        // Because these are set inside initialize, they override any duration or fill setting made
        // before it runs.
        setDuration(400);
        setFillAfter(true);

                
        // Linear interpolation that also logs each interpolated value.
        setInterpolator(new LinearInterpolator() {
            
            @Override
            public float getInterpolation(float input) {
                float value = super.getInterpolation(input);
                DebugLog.logTagged("ZoomAnimation", "getInterpolation() - value: " + value);
                return value;
            }
        });
    }

}
