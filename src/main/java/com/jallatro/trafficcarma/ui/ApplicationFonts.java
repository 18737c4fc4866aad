/*
 * Loads the four Overpass typefaces from the app's assets once, when the bean is initialized, and
 * maps each font type to its loaded typeface. The views share one instance, so each font file is
 * read only once in the process.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.graphics.Typeface;

import junit.framework.Assert;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean
public class ApplicationFonts {
    private static Logger log = LoggerFactory.getLogger(ApplicationFonts.class);

    /**
     * Views store these constants as ordinals in XML, so their order matters: inserting a constant
     * shifts every stored value.
     */
    public enum ApplicationFontType { NONE, OVERPASS, OVERPASS_BOLD, OVERPASS_BOLD_ITALIC, OVERPASS_LIGHT}
    
    @RootContext
    Context context;

    private Typeface overpass;
    private Typeface overpassBold;
    private Typeface overpassBoldItalic;
    private Typeface overpassLight;

    @AfterInject
    void afterInject() {
        log.info("Initializing fonts.");
        // createFromAsset throws if a font file is missing, so initialization fails instead of
        // leaving null typefaces.
        overpass = Typeface.createFromAsset(context.getAssets(), "fonts/Overpass_Regular.ttf");
        overpassBold = Typeface.createFromAsset(context.getAssets(), "fonts/Overpass_Bold.ttf");
        overpassBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Overpass_Bold_Italic.ttf");

        overpassLight = Typeface.createFromAsset(context.getAssets(), "fonts/Overpass_Light.ttf");

    }

    @Deprecated
    public Typeface getOverpass() {
        return overpass;
    }

    @Deprecated
    public Typeface getOverpassBold() {
        return overpassBold;
    }

    /**
     * Only the four OVERPASS types return a typeface; NONE reaches the assertion, which throws
     * AssertionFailedError.
     */
    public Typeface getTypeFace(ApplicationFontType applicationFontType) {
        switch (applicationFontType) {
            case OVERPASS_BOLD:
                return overpassBold;
            case OVERPASS_BOLD_ITALIC:
                return overpassBoldItalic;
            case OVERPASS:
                return overpass;
            case OVERPASS_LIGHT:
                return overpassLight;
        }

        Assert.assertTrue(false);          // Should have returned by now
        return null;
    }
}
