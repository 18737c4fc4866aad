/*
 * Compat checkbox that sets its typeface from the font type attribute once the subclass has
 * injected the shared fonts helper and called afterInject().
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jallatro.trafficcarma.R;

import org.androidannotations.annotations.AfterInject;

public class ApplicationCheckBox extends AppCompatCheckBox {

    /**
     * Saved by the constructors for afterInject(), which runs after construction has finished.
     */
    private AttributeSet attrs;
    protected ApplicationFonts applicationFonts;

    public ApplicationCheckBox(Context context) {
        super(context);
        this.attrs = attrs;
    }

    public ApplicationCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
    }

    public ApplicationCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
    }

    @AfterInject
    void afterInject() {
        if (attrs != null) {
            // Without attributes, the default typeface is kept.
            setCustomFont(getContext(), attrs);
        }
    }

    protected void setCustomFont(Context context, AttributeSet attrs) {
        // Reads the ApplicationEditText styleable; index 0 is an ApplicationFontType ordinal, so 4
        // gives OVERPASS_LIGHT.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ApplicationEditText);
        int fontType = a.getInt(0, 0);

        setTypeface(applicationFonts.getTypeFace(ApplicationFonts.ApplicationFontType.values()[fontType]));
        a.recycle();
    }
}
