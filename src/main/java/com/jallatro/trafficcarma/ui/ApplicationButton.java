/*
 * Button that applies a custom font from XML and gives touch feedback by tinting its background
 * while it is pressed. The subclass injects the fonts helper and then calls afterInject(). That
 * method reads the attributes the constructor saved, picks a dark or light tint, registers the
 * button as its own touch listener and decides once whether the background counts as transparent.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jallatro.trafficcarma.R;

import org.androidannotations.annotations.AfterInject;

public class ApplicationButton extends Button implements View.OnTouchListener {

    /**
     * Kept from the constructor because the styled attributes are read later, in afterInject(),
     * once the fonts helper is available.
     */
    private AttributeSet attrs;
    protected ApplicationFonts applicationFonts;
    private boolean useDarkHighlight;

    private PorterDuffColorFilter filter;
    private int filterColor;
    private boolean transparent;
    
    /**
     * Alpha 0x33 is 51 of 255, so the tint lays about 20 percent black or white over the
     * background.
     */
    private static final int darkFilterColor = 0x33000000;
    private static final int lightFilterColor = 0x33FFFFFF;

    public ApplicationButton(Context context) {
        super(context);
    }

    public ApplicationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
    }

    public ApplicationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
    }

    @AfterInject
    protected void afterInject() {
        if (attrs != null) {
            // Index 0 holds the font type as an ApplicationFontType ordinal, and index 1 chooses
            // the dark tint, with light as the default.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ApplicationButton);
            int fontType = a.getInt(0, 0);

            setTypeface(applicationFonts.getTypeFace(ApplicationFonts.ApplicationFontType.values()[fontType]));

            useDarkHighlight = a.getBoolean(1, false);
            if (useDarkHighlight) {
                filter = new PorterDuffColorFilter(darkFilterColor, PorterDuff.Mode.SRC_ATOP);
                filterColor = darkFilterColor;
            } else {
                filter = new PorterDuffColorFilter(lightFilterColor, PorterDuff.Mode.SRC_ATOP);
                filterColor = lightFilterColor;
            }
            
            a.recycle();
        }

        setOnTouchListener(this);
        // Computed only once, so a background set later still follows the branch chosen here.
        transparent = isTransparent(getBackground());
    }

    private boolean isTransparent(Drawable background) {
        if (background == null) {
            return true;
        }
        if (background instanceof ColorDrawable) {
            ColorDrawable colorBackground = (ColorDrawable) background;
            // The top byte of an ARGB color is its alpha, so 0x00FF0000 counts as transparent and
            // 0x01FF0000 does not; any drawable other than a ColorDrawable counts as opaque.
            if ((colorBackground).getColor() >>> 24 == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        Drawable buttonBackground = v.getBackground();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A transparent background has nothing to tint, so the tint color itself becomes
                // the background; otherwise the existing drawable is filtered with SRC_ATOP.
                if (transparent) {
                    v.setBackgroundColor(filterColor);
                } else {
                    buttonBackground.setColorFilter(filter);
                }
                v.invalidate();
                break;
            // Up, cancel and scroll all restore the unpressed look in the same way.
            case MotionEvent.ACTION_UP:
                if (transparent) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    buttonBackground.clearColorFilter();
                }
                v.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (transparent) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    buttonBackground.clearColorFilter();
                }
                v.invalidate();
                break;
            case MotionEvent.ACTION_SCROLL:
                if (transparent) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    buttonBackground.clearColorFilter();
                }
                v.invalidate();
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own press and click
        // handling still runs.
        return false;
    }
}
