package evridor.sdk;

import android.view.animation.Animation;

/**
 * Animation listener that is also informed about the progress of an
 * animation.
 */
public interface AnimationProgressListener extends
		Animation.AnimationListener {

	/**
	 * Called to inform the listener about the progress of an animation.
	 * 
	 * @param animation
	 *            the animation
	 * @param time
	 *            the animation progress
	 */
	public void onAnimationProgress(Animation animation, double time);
}
