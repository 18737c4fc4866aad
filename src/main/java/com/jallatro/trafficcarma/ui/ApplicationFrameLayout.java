/*
 * A FrameLayout whose measured width can be capped and whose missing dimension can be derived from
 * a width:height ratio. The constructors that take an attribute set pass it to onParseAttributes,
 * which stores the values through setMaxWidth and setAspectRatio. Those setters request a new
 * layout only when a value actually changes. onMeasure narrows the incoming width spec to the cap.
 * When exactly one of the two sizes is zero, it computes that size from the ratio, then hands both
 * specs to FrameLayout.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jallatro.trafficcarma.R;

/**
 * Application level frame. A frame layout that can be constrained to a maximum width and an
 * aspect ratio
 */
public class ApplicationFrameLayout extends FrameLayout {
    /**
     * Cap in pixels. Zero or a negative value means no cap, because onMeasure applies it only when
     * it is positive.
     */
    private int maxWidth;
    /**
     * Both ratio parts start at zero, so getAspectRatio returns NaN (0/0). NaN fails the > 0 test
     * in onMeasure, so the ratio step is skipped until a ratio is set.
     */
    private float aspectWidth;
    private float aspectHeight;

    public ApplicationFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ApplicationFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplicationFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A style resource of 0 means defaults come only from defStyleAttr and the theme.
        onParseAttributes(context, attrs, defStyleAttr,0);
    }

    public ApplicationFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onParseAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Pull out the size attributes from the layout
     *
     * @param context      Who'se Resources we need
     * @param attrs        Passed in attribute set w/ raw attributes
     * @param defStyleAttr Passed in default style or 0
     * @param defStyleRes  Passed in default style res or 0
     */
    private void onParseAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Without an attribute set nothing is read, and the cap and ratio keep their zero
        // defaults.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ApplicationFrameLayout, defStyleAttr, defStyleRes);

            int count = array.getIndexCount();
            // getIndex gives the attribute's position in the styleable array, so the cases below
            // match positions. Only attributes that were actually set are visited.
            for (int i = 0; i < count; i++) {
                int attr = array.getIndex(i);
                switch (attr) {
                    case 0: // max width
                        int width = array.getDimensionPixelSize(attr, 0);
                        setMaxWidth(width);
                        break;
                    case 1: // aspect ratio as "width:height"
                        try {
                            // A value such as "16:9" becomes 16 and 9. A null string, a missing
                            // colon or a number that won't parse throws, and the exception is
                            // swallowed, so the ratio stays as it was.
                            String[] parts = array.getString(attr).split(":");
                            setAspectRatio(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
                        } catch (Exception ignore) {
                        }

                        break;
                }
            }

            // The TypedArray is recycled so the framework can reuse it, and it must not be read
            // after this.
            array.recycle();
        }
    }

     /*
        Compute layout parameters
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidthScaled;

        // width follows every change made to widthMeasureSpec below, because the ratio step
        // derives the height from it.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            // Under AT_MOST the upper bound becomes maxWidth, and width is capped to it for the
            // ratio step below.
            case MeasureSpec.AT_MOST:
                if ((maxWidthScaled = maxWidth) > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidthScaled, MeasureSpec.AT_MOST);
                    width = Math.min(width, maxWidthScaled);
                }
                break;

            // For EXACTLY and UNSPECIFIED, the spec is replaced only when its size exceeds the
            // cap. For example, exactly 800 with a cap of 600 becomes exactly 600, while 500 keeps
            // its original spec.
            default:
                if ((maxWidthScaled = maxWidth) > 0) {
                    if (width > maxWidthScaled) {
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidthScaled, MeasureSpec.EXACTLY);
                        width = maxWidthScaled;
                    }
                }
        }

        float aspectRatio = getAspectRatio();
        // NaN, zero and negative ratios all skip the derivation.
        if (aspectRatio > 0) {
            int physicalHeight = MeasureSpec.getSize(heightMeasureSpec);
            float floatWidth = width;
            float floatHeight = physicalHeight;

            // == binds tighter than ^, so this holds only when exactly one size is zero. When both
            // sizes are zero or both are non-zero, the specs are left alone.
            if (floatHeight == 0 ^ floatWidth == 0) {
                if (floatWidth == 0) {
                    // Example: a height of 90 with a 16:9 ratio (about 1.778) gives 160, forced as
                    // the exact width.
                    int measuredWidth = (int) (floatHeight * aspectRatio);
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
                    width = measuredWidth;
                }

                if (floatHeight == 0) {
                    // Example: a width of 300 with a 16:9 ratio gives 168.75, which the int cast
                    // truncates to an exact height of 168.
                    int measuredHeight = (int) (width / aspectRatio);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

     /*
        Accessors
     */

    public float getAspectRatio() {
        return aspectWidth / aspectHeight;
    }

    /**
     * Only a changed pair triggers requestLayout, so repeating the same ratio costs nothing.
     */
    public void setAspectRatio(float width, float height) {
        if (aspectWidth != width || aspectHeight != height) {
            aspectWidth = width;
            aspectHeight = height;
            requestLayout();
        }
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Only a changed cap triggers requestLayout. Passing 0 removes the cap.
     */
    public void setMaxWidth(int maxWidth) {
        if (this.maxWidth != maxWidth) {
            this.maxWidth = maxWidth;
            requestLayout();
        }
    }

}
