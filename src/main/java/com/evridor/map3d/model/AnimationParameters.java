package com.evridor.map3d.model;

/**
 * Animation parameters.
 */
public class AnimationParameters {
	/**
	 * Linear acceleration. Camera move from start to end in constant rate
	 */
	public static final int ACCELERATION_LINEAR = 0;
	/**
	 * Deceleration acceleration. Camera move very fast at beginning and very
	 * slow at last.
	 */
	public static final int ACCELERATION_DECELERATION = 1;
	/**
	 * Accelerate acceleration. Opposite to Deceleration
	 */
	public static final int ACCELERATION_ACCELERATION = 2;

	/**
	 * Kept as given; there is no check that it is one of the ACCELERATION_ constants.
	 */
	private int accelerationType = ACCELERATION_LINEAR;

	/**
	 * Milliseconds. Not checked, so zero or negative values are stored.
	 */
	private int duration;

	/**
	 * Stays 0 unless animationId(int) is called.
	 */
	private int animationId = 0;

	/**
	 * Constructor of <code>AnimationParameters</code>
	 * 
	 * @param accelerationType
	 *            Acceleration type, see {@link #ACCELERATION_LINEAR},
	 *            {@link #ACCELERATION_ACCELERATION},
	 *            {@link #ACCELERATION_DECELERATION}
	 * @param duration
	 *            Duration of the animation. In ms
	 */
	public AnimationParameters(int accelerationType, int duration) {
		this.accelerationType = accelerationType;
		this.duration = duration;
	}

	/**
	 * Sets a custom defined animation id.
	 *  
	 * @param animationId
	 * @return
	 */
	public AnimationParameters animationId(int animationId) {
		// Returns this, so it can be chained right after the constructor.
		this.animationId = animationId;
		return this;
	}

	/**
	 * Get the animation type. See {@link #ACCELERATION_LINEAR},
	 * {@link #ACCELERATION_ACCELERATION}, {@link #ACCELERATION_DECELERATION}
	 * 
	 * @return
	 */
	public int getAccelerationType() {
		return accelerationType;
	}

	/**
	 * Get the animation id.
	 * @return
	 */
	public int getAnimationId() {
		return animationId;
	}

	/**
	 * Get the duration of animation.
	 * 
	 * @return
	 */
	public int getDuration() {
		return duration;
	}

    /**
     * Like the constructor, these setters store values unchecked.
     */
    public void setAccelerationType(int type) {
        this.accelerationType = type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
