/*
 * Android Animation that changes no transformation itself. Instead it reports each frame's
 * interpolated time to an attached AnimationProgressListener, which also receives the standard
 * animation callbacks. initialize sets a 400 ms decelerating run that keeps its end state.
 */
package evridor.sdk;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class PanAnimation extends Animation {
    
    private AnimationProgressListener listener;
    
    public void attachListener(final AnimationProgressListener listener) {
        this.listener = listener;
        // The same object becomes the Animation listener, so it must also be an
        // Animation.AnimationListener.
        super.setAnimationListener(listener);
    }
    
    /* (non-Javadoc)
     * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if(listener != null) {
            listener.onAnimationProgress(this, interpolatedTime);
        }
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation#initialize(int, int, int, int)
     */
    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        // These settings are applied on every initialize and override any duration or interpolator
        // set earlier.
        super.initialize(width, height, parentWidth, parentHeight);
        setDuration(400L);
        setFillAfter(true);
        setInterpolator(new DecelerateInterpolator());
    }
}
