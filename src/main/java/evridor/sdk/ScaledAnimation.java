/*
 * Android Animation that changes no view itself and instead reports scaled progress to a listener
 * on each frame. initialize fixes a 200 ms decelerating run that keeps its end state. The listener
 * also receives the usual start and end callbacks.
 */
package evridor.sdk;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class ScaledAnimation extends Animation
{

    private float scale;
    private static final int DURATION_MS = 200;
    private AnimationProgressListener listener;
    public ScaledAnimation(float scale)
    {
        this.scale = scale;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public void setListener(AnimationProgressListener listener)
    {
        this.listener = listener;
        super.setAnimationListener(listener);
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation)
    {
        if(listener != null)
        {
            // Example: with scale 2.0 and interpolated time 0.5, the listener receives 1.0; at
            // time 1.0 it receives scale itself.
            listener.onAnimationProgress(this, t * scale);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        setDuration(200L);
        setFillAfter(true);
        setInterpolator(new DecelerateInterpolator());
    }
    
}
