/*
 * Drives a map zoom as an Android Animation that moves a weight from startWeight toward
 * targetWeight over the set duration, invalidating the host view on each frame. zoomIn and zoomOut
 * set the state and scale the target by powers of two, starting from the weight already reached.
 * applyTransformation interpolates only while one of those two states is active. initialize
 * installs a linear interpolator that records each fraction for applyTransformation to read.
 * resetDefaults returns every weight to 1 and the state to idle.
 */
package evridor.sdk;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.evridor.common.data.Rectangle;

public class ZoomAnimation2 extends Animation
{
    private static final String TAG = "ZoomAnimation";

    // State of animation.
    public static final int STATE_IDLE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DELAY = 3;
    public static final int STATE_ZOOM_IN = 4;
    public static final int STATE_ZOOM_OUT = 5;
    // Default duration for zoom animation
    public static final int DEFAULT_DURATION = 200;
    // Duration of the delay state
    public static final int DELAY_DURATION = 500;

    // Screen position and values into the matrix.
    MapLayer2 host;
    /**
     * Filled from the transformation matrix on each zoom frame. getMatrixValues returns this same
     * array, so later frames overwrite what a caller holds.
     */
    float[] matrixValues = new float[9];

    // State
    int state;
    float interpolatedTime;
    long duration;
    long delayDuration;

    // Keeps track of the multiplier of the weight.
    float targetWeight;
    float startWeight;

    private float lastWeight;
    float currentWeight;
    private Rectangle baseRect;
    private Rectangle firstRect;
    private Rectangle secondRect;
    private Rectangle scratchRect;

    /**
     * All four rectangles start as the host viewport placed at the origin, so the host must supply
     * a viewport when the animation is built.
     */
    public ZoomAnimation2(MapLayer2 host)
    {
        this.host = host;
        Rectangle size = host.getViewport();
        int width = size.getWidth();
        int height = size.getHeight();

        baseRect = new Rectangle();
        baseRect.set(0, 0, width, height);

        firstRect = new Rectangle();
        firstRect.set(0, 0, width, height);

        secondRect = new Rectangle();
        secondRect.set(0, 0, width, height);

        scratchRect = new Rectangle();
        scratchRect.set(0, 0, width, height);

        resetDefaults();
    }

    public void onStep(int times)
    {
        // do nothing
    }

    /**
     * Doubles the target once per step, starting from the current target. For example, target 1
     * with times 3 gives 8.
     */
    public void zoomIn(int times)
    {
        state = STATE_ZOOM_IN;
        // Starting from currentWeight means a new zoom begins from the weight last applied, not
        // from the previous start.
        startWeight = currentWeight;
        targetWeight = (float) (targetWeight * Math.pow(2, times));
    }

    /**
     * Halves the target once per step. For example, target 8 with times 3 gives 1.
     */
    public void zoomOut(int times)
    {
        state = STATE_ZOOM_OUT;
        startWeight = currentWeight;
        targetWeight = (float) (targetWeight / Math.pow(2, times));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        Matrix matrix = t.getMatrix();
        if (state == STATE_ZOOM_IN || state == STATE_ZOOM_OUT)
        {
            // The fraction comes from the field the interpolator records. For example, at fraction
            // 0.5 while zooming from 1 to 4, the weight is 1 + 3 * 0.5 = 2.5.
            currentWeight = (startWeight + (targetWeight - startWeight) * getInterpolatedTime());
            lastWeight = currentWeight;
            matrix.getValues(matrixValues);

            host.getView().invalidate();

            DebugLog.debug(TAG, "Zoom(iterpolatedTime: " + Float.toString(interpolatedTime) + ", mCurrentWeight: "
                + Float.toString(currentWeight) + ")");
        }
    }

    public void onResize(int width, int height)
    {
        zoomIn(1);
    }

    public float getTargetWeight()
    {
        return targetWeight;
    }

    public float getInterpolatedTime()
    {
        return interpolatedTime;
    }

    public float[] getMatrixValues()
    {
        return matrixValues;
    }

    public float getLastWeight()
    {
        return lastWeight;
    }

    public void startDelay()
    {
        state = STATE_DELAY;
        // applyTransformation ignores the delay state, so this period changes no weight and only
        // lasts DELAY_DURATION, 500 milliseconds.
        delayDuration = DELAY_DURATION;
        setDuration(delayDuration);

        DebugLog.debug(TAG, "delay() - starting");
    }

    public void resetDefaults()
    {
        // super.reset() clears the Animation's own timing first. The later setDuration call is the
        // override, so the duration field stays in step.
        super.reset();
        startWeight = 1.0f;
        currentWeight = 1.0f;
        targetWeight = 1.0f;
        duration = DEFAULT_DURATION;
        delayDuration = DELAY_DURATION;
        state = STATE_IDLE;
        interpolatedTime = 0;
        setDuration(duration);
        // A repeat count of 1 means the animation plays twice in total.
        setRepeatCount(1);
    }

    public Rectangle getSecondRect()
    {
        return secondRect;
    }

    public Rectangle getFirstRect()
    {
        return firstRect;
    }

    public void resetIfEnded()
    {
        // Resetting only after the end lets a finished animation be started again without
        // disturbing one that is still running.
        if (super.hasEnded())
        {
            super.reset();
        }
    }

    public int getState()
    {
        return state;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // Cleared so a fresh run does not start from the previous run's last fraction.
        interpolatedTime = 0;
        // Records the latest interpolated value for applyTransformation
        setInterpolator(new LinearInterpolator() {
            @Override
            public float getInterpolation(float input)
            {
                float result = super.getInterpolation(input);
                interpolatedTime = result;
                DebugLog.debug(TAG, "getInterpolation() - value: " + result);
                return result;
            }
        });
    }

    @Override
    public void setDuration(long durationMillis)
    {
        // The field mirrors the Animation's duration, including the calls made from startDelay and
        // resetDefaults.
        super.setDuration(durationMillis);
        duration = durationMillis;
    }

}
