/*
 * Animates a loading spinner on a SurfaceView from its own thread, redrawing a stroked arc roughly
 * every 17 ms until quit() is called. The thread registers itself as the holder's callback once it
 * starts, and frames are drawn only while surfaceCreated is true, which surfaceCreated and
 * surfaceDestroyed toggle. Each frame turns elapsed time into a 0 to 900 phase over a 2000 ms
 * cycle: the arc grows to a full circle, a transparent-to-color gradient sweeps in, then the arc
 * shrinks while rotating. Only quit and surfaceCreated are volatile, the fields shared with other
 * threads.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jallatro.trafficcarma.R;

import java.util.Date;

public class SpinnerThread extends Thread implements SurfaceHolder.Callback {

    private Paint paint = new Paint();
    private int[] colors;

    private SurfaceHolder holder;
    int spinnerColor;
    int spinnerSize;
    int spinnerStroke;
    private RectF rect;
    private float rectCenterX;
    private float rectCenterY;
    private int degrees;

    /**
     * Set from another thread through quit(); volatile so the loop sees the change on its next
     * check.
     */
    private volatile boolean quit;
    private volatile boolean surfaceCreated;

    private static final int spinnerTimeInMS = 2000;
    /**
     * Milliseconds slept between frames, not a count per second.
     */
    private static final int frameRate = 17;

    private Date startTime;
    private long elapsedTime;

    public SpinnerThread(Context context, SurfaceView surfaceView) {

        Resources r = context.getResources();
        spinnerColor = r.getColor(R.color.progressIndicator);
        spinnerSize = r.getDimensionPixelSize(R.dimen.spinner_size);
        spinnerStroke = r.getDimensionPixelSize(R.dimen.spinner_stroke);
        holder = surfaceView.getHolder();

        // Gradient stops for the middle and last phases: fully transparent at the start of the
        // sweep, spinner color at the end.
        colors = new int[] {Color.TRANSPARENT, spinnerColor};

        // The arc's bounds are inset by the stroke width on every side, so the stroke stays inside
        // a spinnerSize square.
        rect = new RectF(0 + spinnerStroke, 0 + spinnerStroke, spinnerSize - spinnerStroke, spinnerSize - spinnerStroke);
        rectCenterX = rect.centerX();
        rectCenterY = rect.centerY();

        paint.setColor(spinnerColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spinnerStroke);
        paint.setAntiAlias(true);
    }

    @Override
    public void run() {
        // Registered here, inside the thread, so surface events only start driving drawing once
        // the thread runs.
        holder.addCallback(this);
        float angle;

        startTime = new Date();

        while(!quit) {
            if (surfaceCreated) {
                final Canvas canvas = holder.lockCanvas();
                // lockCanvas can return null while the surface is unavailable; that frame is then
                // skipped.
                if (canvas != null) {
                    SweepGradient shader;

                    elapsedTime = (new Date().getTime() - startTime.getTime());
                    // Evaluated left to right: the cycle position times 900 divided by 2000.
                    // Example: 1500 ms elapsed gives 675, the shrinking phase.
                    degrees = (int) (elapsedTime % spinnerTimeInMS * 900 / spinnerTimeInMS);

                    // Phase one, 0 to 800 ms of the cycle: a solid arc grows from 0 to 360
                    // degrees.
                    if (degrees <= 360) {
                        angle = degrees;
                        paint.setShader(null);

                    } else if (degrees > 360 && degrees <= 540) {
                        angle = 360;
                        // Phase two, 800 to 1200 ms: full circle with the gradient end stop moving
                        // from 0 to 0.5. Example: degrees 450 gives stop 0.25.
                        shader = new SweepGradient(rectCenterX, rectCenterY, colors, new float[] {0, ((degrees - 360) / (float) 360)});
                        paint.setShader(shader);

                    }  else {
                        // Phase three, 1200 to 2000 ms: the arc shrinks from 360 to 0 while the
                        // canvas rotates from 0 to 360. Example: degrees 675 gives a 225 degree
                        // arc rotated 135.
                        angle = 900 - degrees;
                        shader = new SweepGradient(rectCenterX, rectCenterY, colors, new float[] {0, 0.5f});
                        paint.setShader(shader);
                        canvas.rotate(degrees - 540, rectCenterX, rectCenterY);
                    }

                    // Clears the previous frame to transparent before drawing, since the surface
                    // keeps old pixels.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawArc(rect, 0, angle, false, paint);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                // InterruptedException is ignored, so an interrupt only shortens the sleep; only
                // quit() ends the loop.
                sleep(frameRate);
            } catch (InterruptedException e) {
            }
        }

        // Removed once the loop exits so the holder no longer calls back into a stopped thread.
        holder.removeCallback(this);
    }


    public void quit() {
        quit = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceCreated = false;
    }

}
