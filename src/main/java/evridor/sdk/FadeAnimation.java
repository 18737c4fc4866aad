package evridor.sdk;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * This subclass of Animation implements fading out an object. 
 * How fast does it fade depends on the use. The default duration is
 * 2 seconds.
 *
 */
public class FadeAnimation extends Animation {
	
	private static final String TAG = "AlphaAnimation";
    /**
     * Stored so initialize reapplies the last duration set, 2000 ms by default.
     */
    long duration = 2000;
    
    /*
     * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	DebugLog.logTagged(TAG, "AlphaAnimation(iterpolatedTime: "+Float.toString(interpolatedTime)+")");
    	// Alpha goes from 0.9 at time 0 to 0.4 at time 1, so the view never fully vanishes.
    	t.setAlpha((1.8f - interpolatedTime)/2.0f);        
    }
    
    /*
     * Initialize the animation. Sets decelerate interpolation,
     * Animation duration, "Fill after", which avoids the animation jump.
     */
	@Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        setDuration(duration);
        // Keeps the final alpha after the end instead of snapping back to opaque.
        setFillAfter(true);
        setInterpolator(new DecelerateInterpolator());
    }
	
	/*
	 * Set the animation duration
	 */
    @Override
    public void setDuration(long durationMillis) {
    	// Calls the superclass first so the Animation and the field stay equal.
    	super.setDuration(durationMillis);
    	this.duration = durationMillis;
    }
 }
