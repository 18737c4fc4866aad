/*
 * Autocomplete text field that reads its font and compound-drawable size from custom XML
 * attributes. It keeps its own copy of the completion threshold, so filtering starts once the text
 * is at least that long. Attributes are parsed in each constructor that receives them, and the
 * subclass runs onPostInject() afterwards.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.jallatro.trafficcarma.R;

import org.androidannotations.annotations.AfterInject;

public class ApplicationAutoCompleteTextView extends AutoCompleteTextView {

    private int threshold;

    public ApplicationAutoCompleteTextView(Context context) {
        super(context);
    }

    public ApplicationAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onParseAttributes(context, attrs, 0, 0);
    }

    public ApplicationAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onParseAttributes(context, attrs, defStyleAttr, 0);
    }

    public ApplicationAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onParseAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void onParseAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only attributes actually set are iterated, so a size that is not given stays 0, which
        // setCompoundDrawablesRelativeSize treats as unspecified.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ApplicationAutoCompleteTextView, defStyleAttr, defStyleRes);
        final int N = a.getIndexCount();
        int drawableWidth = 0;
        int drawableHeight = 0;

        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0: // font type
                    ApplicationFonts_ applicationFonts = ApplicationFonts_.getInstance_(context);
                    // The stored integer indexes ApplicationFontType.values(), so 1 gives
                    // OVERPASS; a value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
                    ApplicationFonts.ApplicationFontType fontType = ApplicationFonts.ApplicationFontType.values()[a.getInt(attr, 0)];
                    Typeface typeface = applicationFonts.getTypeFace(fontType);
                    setTypeface(typeface);
                    break;
                case 1: // drawable height
                    drawableHeight = a.getDimensionPixelSize(attr, 0);
                    break;
                case 3: // drawable width
                    drawableWidth = a.getDimensionPixelSize(attr, 0);
                    break;
            }
        }
        a.recycle();
        setCompoundDrawablesRelativeSize(drawableWidth, drawableHeight);
    }

    /**
     * OR-ing with 7 and then XOR-ing with 7 zeroes only the three lowest bits, so 0x10000006
     * becomes 0x10000007 and then 0x10000000, and the higher flags stay intact.
     */
    @AfterInject
    protected void onPostInject() {
        // clear the IME action bits
        setImeOptions((getImeOptions() | 7) ^ 7);
    }

    /**
     * Resizes the start, top, end and bottom drawables. If both sizes are positive they are set
     * exactly; if only one is positive, the other comes from the intrinsic aspect ratio, so a
     * 48x24 drawable with width 30 gets height round(30 / 2) = 15, and with height 20 it gets
     * width round(20 * 2) = 40. If neither is positive, the bounds are left as they were.
     */
    public void setCompoundDrawablesRelativeSize(int width, int height) {
        Drawable[] compoundDrawablesRelative = getCompoundDrawablesRelative();
        float ratio;
        for (Drawable compoundDrawableRelative : compoundDrawablesRelative) {
            if (compoundDrawableRelative != null) {
                // Exact size
                if (width > 0 && height > 0) {
                    compoundDrawableRelative.setBounds(0, 0, width, height);
                } else {
                    // ratio must be width/height
                    ratio = (float) compoundDrawableRelative.getIntrinsicWidth() / (float) compoundDrawableRelative.getIntrinsicHeight();

                    // Explicit width, implicit height
                    if (width > 0) {
                        compoundDrawableRelative.setBounds(0, 0, width, Math.round(width / ratio));
                        // Explicit height, implicit width
                    } else if (height > 0) {
                        compoundDrawableRelative.setBounds(0, 0, Math.round(height * ratio), height);
                    }
                }
            }
        }
        // Sets the same four drawables again so the view picks up their new bounds.
        setCompoundDrawablesRelative(compoundDrawablesRelative[0], compoundDrawablesRelative[1], compoundDrawablesRelative[2], compoundDrawablesRelative[3]);
    }


    @Override
    public int getThreshold() {
        return threshold;
    }

    /**
     * The value is also stored here because getThreshold() and enoughToFilter() read this field,
     * not the superclass's.
     */
    @Override
    public void setThreshold(int threshold) {
        super.setThreshold(threshold);
        this.threshold = threshold;
    }

    /**
     * Uses the raw stored value, so a threshold of 0, which the superclass raises to 1, lets an
     * empty field filter, while 3 needs at least three characters.
     */
    @Override
    public boolean enoughToFilter() {
        return getText().length() >= threshold;
    }
}
