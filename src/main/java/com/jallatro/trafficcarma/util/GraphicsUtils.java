/*
 * Static drawing and display helpers for Android views: converting dp to pixels, reading display
 * size and metrics, drawing text centred on a point (optionally turned a quarter turn either way),
 * and applying or clearing color filters on drawables and view backgrounds. The rotated text
 * helpers wrap drawTextCentred in a canvas save, rotate and restore, and all text drawing measures
 * into one shared Rect.
 */
package com.jallatro.trafficcarma.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class GraphicsUtils {
    /**
     * Scratch rectangle overwritten by every drawTextCentred call, so text drawing should stay on
     * one thread at a time.
     */
    private final static Rect textBounds = new Rect();

    public static int dpToPixel(Context context, int dp) {
        // applyDimension returns a float and the cast truncates: 3 dp at density 1.5 gives 4.5,
        // then 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void drawTextCentred(Canvas canvas, Paint paint, String text, float cx, float cy){
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Bounds are measured relative to the baseline origin, so subtracting their centre puts
        // the glyphs' visual centre on (cx, cy); bounds from -20 to 0 vertically give a baseline
        // at cy + 10.
        canvas.drawText(text, cx - textBounds.exactCenterX(), cy - textBounds.exactCenterY(), paint);
    }

    public static void drawTextCentredVerticalLeft(Canvas canvas, Paint paint, String text, float cx, float cy){
        // Saving first lets restore undo the rotation so later drawing is not turned; rotating -90
        // about the centre makes the text read bottom to top.
        canvas.save();
        canvas.rotate(-90, cx, cy);
        drawTextCentred(canvas,paint,text, cx, cy);
        canvas.restore();

    }

    public static void drawTextCentredVerticalRight(Canvas canvas, Paint paint, String text, float cx, float cy){
        canvas.save();
        canvas.rotate(90, cx, cy);
        drawTextCentred(canvas,paint,text, cx, cy);
        canvas.restore();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        return size.x;
    }

    /**
     * Tints the view's background using SRC_ATOP.
     */
    public static void setBackgroundTint(View view, int colorId) {
        setBackgroundTint(view, colorId, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Tints the view's background with the given mode.
     */
    public static void setBackgroundTint(View view, int colorId, PorterDuff.Mode mode) {
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                // colorId is used directly as a color value, not resolved as a resource id; a null
                // view or background is skipped.
                background.setColorFilter(colorId, mode);
            }
        }
    }

    /**
     * Tints the drawable using SRC_ATOP.
     */
    public static void setTint(Drawable drawable, int colorId) {
        setTint(drawable, colorId, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Tints the drawable with the given mode; a transparent color clears the tint.
     */
    public static void setTint(Drawable drawable, int colorId, PorterDuff.Mode mode) {
        if (drawable == null) {
            return;
        }
        if (colorId != Color.TRANSPARENT) {
            drawable.setColorFilter(colorId, mode);
        }
        else {
            drawable.setColorFilter(null);
        }
    }
}
