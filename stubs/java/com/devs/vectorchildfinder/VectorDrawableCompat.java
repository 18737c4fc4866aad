// Stand-in for com.devs.vectorchildfinder.VectorDrawableCompat (not served): draws the <path>s of a vector drawable
// resource (fill only, group transforms ignored), each a VFullPath whose fill can be changed.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class VectorDrawableCompat extends Drawable {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    final Map<String, VFullPath> paths = new LinkedHashMap<>();
    private float viewportWidth = 1, viewportHeight = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    static VectorDrawableCompat create(Context context, int resId) {
        VectorDrawableCompat d = new VectorDrawableCompat();
        try (XmlResourceParser p = context.getResources().getXml(resId)) {
            int unnamed = 0;
            for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if (p.getName().equals("vector")) {
                    d.viewportWidth = p.getAttributeFloatValue(ANDROID, "viewportWidth", 1);
                    d.viewportHeight = p.getAttributeFloatValue(ANDROID, "viewportHeight", 1);
                } else if (p.getName().equals("path")) {
                    VFullPath path = new VFullPath(d, PathParser.createPathFromPathData(p.getAttributeValue(ANDROID, "pathData")));
                    int colorRes = p.getAttributeResourceValue(ANDROID, "fillColor", 0);
                    path.fillColor = colorRes != 0 ? context.getColor(colorRes) : p.getAttributeIntValue(ANDROID, "fillColor", 0);
                    path.fillAlpha = p.getAttributeFloatValue(ANDROID, "fillAlpha", 1);
                    String name = p.getAttributeValue(ANDROID, "name");
                    // Unnamed paths are kept under "#0", "#1" and so on, so findPathByName can
                    // reach them by those keys in this stub, while the library's name map holds
                    // only paths that carry a name.
                    d.paths.put(name != null ? name : "#" + unnamed++, path);
                }
            }
        } catch (Exception e) {
            // An unreadable resource throws here, while the library's create logs the parse error
            // and returns null.
            throw new IllegalArgumentException("Cannot read vector drawable " + resId, e);
        }
        return d;
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(getBounds().width() / viewportWidth, getBounds().height() / viewportHeight);
        for (VFullPath p : paths.values()) {
            paint.setColor(p.fillColor);
            paint.setAlpha(Math.round(Math.max(0, Math.min(1, p.fillAlpha)) * (p.fillColor >>> 24) * alpha / 255f));
            canvas.drawPath(p.path, paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) { this.alpha = alpha; invalidateSelf(); }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    public static class VFullPath {
        private final VectorDrawableCompat owner;
        final Path path;
        int fillColor;
        float fillAlpha;

        VFullPath(VectorDrawableCompat owner, Path path) {
            this.owner = owner;
            this.path = path;
        }

        public int getFillColor() { return fillColor; }

        public void setFillColor(int fillColor) { this.fillColor = fillColor; owner.invalidateSelf(); }

        public float getFillAlpha() { return fillAlpha; }

        public void setFillAlpha(float fillAlpha) { this.fillAlpha = fillAlpha; owner.invalidateSelf(); }
    }
}
