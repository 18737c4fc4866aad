/*
 * Draws a list of integer samples as vertical bars every lineWidth pixels, each centered on the
 * horizontal midline. A bar's half-height is the sample divided by maxAmplitude, times half the
 * canvas height. When there are more samples than fit, only the newest ones are shown, so the
 * trace scrolls left. Bars are red between startUpdating and stopUpdating and blue otherwise, and
 * a white midline is drawn over them. getWaveformBitmap renders the view through its drawing cache
 * and returns a standalone copy.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaveformView extends View{
    final int lineWidth = 4;
    final float maxAmplitude = 33000;
    /**
     * These colors are assigned by a subclass after this constructor runs; until then they are 0.
     */
    int red;
    int blue;
    int white;
    /**
     * Replaced by reference in setWaveformData, not copied, so changes made to the passed list
     * appear on the next draw.
     */
    ArrayList<Integer> data = new ArrayList<>();
    boolean updating = false;
    Paint paint;

    public static Logger log = LoggerFactory.getLogger(WaveformView.class);

    public WaveformView(Context context){
        this(context, null);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);

        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();
        float centerHeight = canvasHeight / 2f;
        float value;
        int barCount = canvas.getWidth() / lineWidth;
        int dataOffset = 0;

        //only the most recent samples that fit on the canvas are drawn
        if(data.size() > barCount){
            dataOffset = data.size() - barCount;
        }else{
            barCount = data.size();
        }

        if(updating){
            paint.setColor(red);
        }else{
            paint.setColor(blue);
        }

        for(int i=0; i<barCount; ++i){
            value = data.get(i + dataOffset);
            value /= maxAmplitude; //convert to relative value
            // Example: a 200px-high canvas has a center of 100, so a sample of 16500 gives 0.5 ×
            // 100 = 50 and a bar from 50 to 150. A negative sample gives the same span with its
            // ends swapped.
            value *= centerHeight; //convert to canvas height value

            canvas.drawLine(
                i * lineWidth,
                centerHeight - value,
                i * lineWidth,
                centerHeight + value,
                paint
            );
        }

        // The midline reuses the same paint, so its color is set last and the next draw resets the
        // bar color.
        paint.setColor(white);
        canvas.drawLine(0, centerHeight, canvasWidth, centerHeight, paint);
    }

    public void setWaveformData(@NonNull ArrayList<Integer> data){
        this.data = data;
    }

    public void startUpdating(){
        updating = true;
    }

    public void stopUpdating(){
        updating = false;
    }

    @Nullable
    public Bitmap getWaveformBitmap(){
        // Renders the view into its drawing cache. A null cache means no bitmap could be made, and
        // null is returned.
        buildDrawingCache();

        Bitmap bitmap1 = getDrawingCache();
        if(bitmap1 == null){
            return null;
        }
        // The cache is copied as an immutable bitmap before destroyDrawingCache releases it, so
        // the caller keeps a bitmap the view no longer manages.
        Bitmap bitmap2 = bitmap1.copy(bitmap1.getConfig(), false);

        destroyDrawingCache();

        return bitmap2;
    }
}
