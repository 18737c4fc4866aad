package evridor.sdk;

import android.view.animation.Interpolator;

/**
 * An interpolator that first moves slightly backward, then speeds forward past
 * the end value and settles back onto it.
 */
public class TensionInterpolator implements Interpolator {
    private final float tension;

    public TensionInterpolator() {
        this.tension = 3.0f;
    }

    /**
     * Constructs a TensionInterpolator with the given tension
     *
     * @param tension amount of backward and forward swing; scaled by 1.5
     */
    public TensionInterpolator(float tension) {
        // Unlike the default constructor, this one scales its argument: passing 2 gives the
        // default tension of 3.0.
        this.tension = tension * 1.5f;
    }

    private static float easeIn(float t, float tension) {
        return t * t * ((tension + 1) * t - tension);
    }

    private static float easeOut(float t, float tension) {
        return t * t * ((tension + 1) * t + tension);
    }

    /**
     * Doubles t and uses one curve per half, then halves the result. Inputs 0, 0.5 and 1 map to 0,
     * 0.5 and 1.
     */
    @Override
    public float getInterpolation(float t) {
        float result;
        t *= 2.0f;
        if (t < 1) {
            result = easeIn(t, tension);
        } else {
            result = easeOut((t - 2), tension) + 2;
        }
        return result * 0.5f;
    }
}
