/*
 * Edit text field whose typeface comes from a font type XML attribute. The constructors only save
 * the attributes; afterInject(), called by the subclass once the fonts helper is set, applies the
 * font.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jallatro.trafficcarma.R;

import org.androidannotations.annotations.AfterInject;

public class ApplicationEditText extends EditText {

    /**
     * Stays null for the context-only constructor, so afterInject() skips the font.
     */
    private AttributeSet attrs;
    protected ApplicationFonts applicationFonts;

    public ApplicationEditText(Context context) {
        super(context);
    }

    public ApplicationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
    }

    public ApplicationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
    }

    public ApplicationEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.attrs = attrs;
    }

    @AfterInject
    void afterInject() {
        if (attrs != null) {
            setCustomFont(getContext(), attrs);
        }
    }

    protected void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ApplicationEditText);
        // Index 0 holds an ApplicationFontType ordinal, so 3 selects OVERPASS_BOLD_ITALIC.
        int fontType = a.getInt(0, 0);

        setTypeface(applicationFonts.getTypeFace(ApplicationFonts.ApplicationFontType.values()[fontType]));

        // Hands the TypedArray back for reuse, so it must not be read after this.
        a.recycle();
    }
}
