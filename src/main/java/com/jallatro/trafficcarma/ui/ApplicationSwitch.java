/*
 * A SwitchCompat that sets its typeface from a font-face attribute, resolved through
 * ApplicationFonts. Only the two constructors that take an attribute set process attributes. The
 * context-only constructor keeps the default typeface.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.jallatro.trafficcarma.R;

/**
 * Switch that uses the application fonts
 */
public class ApplicationSwitch extends SwitchCompat {
    public ApplicationSwitch(Context context) {
        super(context);
    }

    public ApplicationSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        processAttributes(context, attrs, 0);
    }

    public ApplicationSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        processAttributes(context, attrs, defStyleAttr);
    }

    protected void processAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads the ApplicationTextView styleable, so position 0 is the same font-face attribute
        // the text view uses.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ApplicationTextView, defStyleAttr, 0);
        int count = array.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);

            switch (attr) {
                case 0: // font face
                    ApplicationFonts fontFaces = ApplicationFonts_.getInstance_(context);

                    int fontType = array.getInt(attr, 0);
                    // The attribute value is used as an index into ApplicationFontType.values(). A
                    // value outside that range throws ArrayIndexOutOfBoundsException during
                    // construction.
                    setTypeface(fontFaces.getTypeFace(ApplicationFonts.ApplicationFontType.values()[fontType]));
                    break;
            }
        }

        array.recycle();
    }
}
