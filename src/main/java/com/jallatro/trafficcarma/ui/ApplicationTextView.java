/*
 * An AppCompatTextView that applies a font face, HTML text and icon size and tint from its layout
 * attributes. onParseAttributes collects these values and applies the stored icon width and height
 * once the loop finishes. The overridden setCompoundDrawablesRelative re-applies the stored size
 * and tint, so drawables assigned later match the attributes. setHtml lazily obtains HtmlUtils to
 * render markup.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.util.HtmlUtils;
import com.jallatro.trafficcarma.util.HtmlUtils_;
import com.jallatro.trafficcarma.util.StringUtils;

/**
 * TextView that allows us to use our loaded fonts as well as gives us the ability to inject icons
 * into the view.
 */
public class ApplicationTextView extends AppCompatTextView {
    /**
     * Created on the first non-empty call to setHtml.
     */
    private HtmlUtils htmlUtils;
    /**
     * Zero means not set, so the size logic falls back to the intrinsic aspect ratio or leaves the
     * bounds alone.
     */
    private int drawableWidth;
    private int drawableHeight;
    /**
     * Stored so the overridden setter can re-tint replacement drawables.
     */
    private int drawableTint;

    public ApplicationTextView(Context context) {
        super(context);
    }

    public ApplicationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onParseAttributes(context, attrs,0, 0);
    }

    public ApplicationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onParseAttributes(context, attrs,defStyleAttr, 0);
    }

    /**
     * Pull out the font, icon and html attributes from the layout
     *
     * @param context      Who'se Resources we need
     * @param attrs        Passed in attribute set w/ raw attributes
     * @param defStyleAttr Passed in default style or 0
     * @param defStyleRes  Passed in default style res or 0
     */
    private void onParseAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ApplicationTextView, defStyleAttr, defStyleRes);
        int count        = array.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);

            // The cases match styleable positions rather than source order, so width is position 3
            // and height is position 1.
            switch (attr) {
                case 0: // font face
                    ApplicationFonts fontFaces = ApplicationFonts_.getInstance_(context);

                    int fontType = array.getInt(attr, 0);
                    setTypeface(fontFaces.getTypeFace(ApplicationFonts.ApplicationFontType.values()[fontType]));
                    break;
                case 2: // icon tint
                    // Only the default color of the list is used, so any state-specific colors are
                    // dropped.
                    setCompoundDrawablesRelativeTint(array.getColorStateList(attr).getDefaultColor());
                    break;
                case 3: // icon width
                    drawableWidth = array.getDimensionPixelSize(attr, 0);
                    break;
                case 1: // icon height
                    drawableHeight = array.getDimensionPixelSize(attr, 0);
                    break;
                case 4: // html
                    setHtml(array.getString(attr));
                    break;
            }
        }

        array.recycle();

        // Runs after the loop so that a width and a height read in either order are applied
        // together.
        setCompoundDrawablesRelativeSize(drawableWidth, drawableHeight);
    }

    @Override
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);

        // The new drawables receive the stored size and tint. Until a tint is stored, the tint
        // applied here is the initial 0.
        setCompoundDrawablesRelativeSize(drawableWidth, drawableHeight);
        setCompoundDrawablesRelativeTint(drawableTint);
    }

    public void setCompoundDrawablesRelativeSize(int width, int height) {
        drawableWidth  = width;
        drawableHeight = height;

        Drawable[] drawables = getCompoundDrawablesRelative();

        // getCompoundDrawablesRelative returns four slots in the order start, top, end, bottom,
        // and empty slots are skipped.
        for (Drawable drawable : drawables) {
            if (drawable == null) {continue;}

            // Set specific width and height size
            if (width > 0 && height > 0) {
                drawable.setBounds(0, 0, width, height);
                continue;
            }

            // Get base aspect ratio
            float aspect = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();

            // For example, a 24x12 icon has an aspect of 2. A width of 48 gives a height of
            // round(48/2) = 24, and a height of 30 gives a width of 60. If neither dimension is
            // positive, the bounds are left unchanged.
            if (width > 0) {
                drawable.setBounds(0, 0, width, Math.round(width / aspect));
            } else if (height > 0) {
                drawable.setBounds(0, 0, Math.round(height * aspect), height);
            }
        }

        // Calls the superclass setter directly, because going through the override would call this
        // method again without end.
        super.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
    }


    public void setCompoundDrawablesRelativeTint(int color) {
        drawableTint = color;

        Drawable[] drawables = getCompoundDrawablesRelative();

        for (Drawable drawable : drawables) {
            if (drawable == null) {continue;}

            // SRC_ATOP paints the color over the icon's own opaque pixels and replaces any earlier
            // filter. Only the drawables currently set are affected.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

     /*
        Helpers
      */

    @SuppressWarnings("all")
    public void setHtml(String markup) {
        // Null or empty markup clears the text without obtaining HtmlUtils.
        if (StringUtils.isNullOrEmpty(markup)) {
            setText(null);
            return;
        }

        if (htmlUtils == null) {
            htmlUtils = HtmlUtils_.getInstance_(getContext());
        }

        setText(htmlUtils.fromHtml(markup));
    }
}
