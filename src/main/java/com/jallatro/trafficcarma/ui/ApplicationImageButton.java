package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.jallatro.trafficcarma.R;

/**
 * Application level Image Button element. This will allow us to control the way images are
 * highlighted as they are pressed.
 */
public class ApplicationImageButton extends ImageButton implements View.OnTouchListener {
    protected ApplicationFonts applicationFonts;

    /**
     * Highlight overlays are black or white with 0x66 alpha. SRC_ATOP paints only where the
     * drawable already has pixels.
     */
    private static final int darkFilterColor  = 0x66000000;
    private static final int lightFilterColor = 0x66ffffff;

    /**
     * Kept because the attributes are read later in afterInject, not in the constructor.
     */
    private AttributeSet attrs;
    private PorterDuffColorFilter filter;
    private boolean useDarkHighlight;
    private boolean transparent;

    public ApplicationImageButton(Context context) {
        super(context);
    }

    public ApplicationImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
    }

    public ApplicationImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
    }

     /*
        Initialization
     */

    protected void afterInject() {
        // Runs once from the generated subclass after construction, so attrs and the background
        // are already set. With no attributes, no filter is built.
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ApplicationImageButton);

            useDarkHighlight = array.getBoolean(0, false);
            if (useDarkHighlight) {
                filter = new PorterDuffColorFilter(darkFilterColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                filter = new PorterDuffColorFilter(lightFilterColor, PorterDuff.Mode.SRC_ATOP);
            }

            array.recycle();
        }

        // The button listens to itself, so onTouch can add and remove the highlight.
        setOnTouchListener(this);

        // Is the background transparent?
        transparent = isTransparent(getBackground());
    }

    private boolean isTransparent(Drawable background) {
        if (background == null) {
            return true;
        }
        if (background instanceof ColorDrawable) {
            // The unsigned shift isolates the alpha byte even when the int is negative. Besides a
            // missing background, only a ColorDrawable can count as transparent.
            final int color = ((ColorDrawable) background).getColor();

            // a color with zero alpha is transparent
            if ((color >>> 24) == 0) {
                return true;
            }
        }

        return false;
    }

    /*
        Interface methods
     */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false at the end so the normal press and click handling still runs.
        final Drawable drawable = v.getBackground();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A transparent background would hide the tint, so the foreground image gets it
                // instead.
                if (transparent) {
                    getDrawable().setColorFilter(filter);
                } else {
                    drawable.setColorFilter(filter);
                }

                // Force a update
                invalidate();
                break;

            // Clears whichever drawable got the filter on the down event.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (transparent) {
                    getDrawable().clearColorFilter();
                } else {
                    drawable.clearColorFilter();
                }

                // Force a update
                invalidate();
                break;
        }

        // Continue with other click handlers
        return false;
    }
}
