package com.jallatro.trafficcarma.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * Use utility to convert HTML string into a rich text
 */
public class HtmlUtils {
    private static final String TAG_DRAWABLE = "tci-drawable";
    private static final String TAG_FONT = "tci-font";

    /**
     * Must be set before onPostInject, which reads it.
     */
    protected Context context;

    private static Field elementField;
    private static Field attrsField;
    private static Field dataField;
    private static Field lengthField;

    private DisplayMetrics metrics;

    /**
     * The metrics taken here scale dp and sp font sizes in processFont.
     */
    protected void onPostInject() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        this.metrics = new DisplayMetrics();
        display.getMetrics(metrics);
    }

    /**
     * Converts a string containing rich-text markup into a {@link CharSequence}.
     * Also supports <drawable> and <font> tags.
     *
     * @param htmlString HTML markup string
     * @return CharSequence
     */
    public CharSequence fromHtml(String htmlString) {
        // Turns a self-closing drawable tag into a paired custom tag around a "?" placeholder,
        // because end() drops spans that cover no text. For example, <drawable src="@drawable/x"/>
        // becomes <tci-drawable src="@drawable/x">?</tci-drawable>.
        htmlString = htmlString.replaceAll("<drawable (.*?)\\s*/>", "<" + TAG_DRAWABLE + " $1>?</" + TAG_DRAWABLE + ">");
        // Renames both opening and closing font tags so that Html's built-in font handling skips
        // them and handleTag receives them.
        htmlString = htmlString.replaceAll("(</?)font", "$1" + TAG_FONT);

        return Html.fromHtml(htmlString, null, this::handleTag);
    }

    private void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Relies on Html passing a SpannableStringBuilder; any other Editable would throw
        // ClassCastException.
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) output;

        switch (tag) {
            case TAG_DRAWABLE:
                processDrawable(opening, spannableStringBuilder, xmlReader);
                break;
            case TAG_FONT:
                processFont(opening, spannableStringBuilder, xmlReader);
                break;
        }
    }

    /**
     * Extracts element attributes from {@link XMLReader} using reflection.
     * Parser is created based on Html class implementation.
     *
     * @param xmlReader Xml reader object
     * @return Map of element attributes, or null if they could not be read
     */
    private Map<String, String> processAttributes(XMLReader xmlReader) {
        // Reads the parser's private fields by reflection. The fields are cached statically on
        // first use, so every reader must be of the same class. Any failure returns null, and
        // callers treat that as no attributes.
        try {
            if (elementField == null) {
                elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
            }

            Object element = elementField.get(xmlReader);
            if (attrsField == null) {
                attrsField = element.getClass().getDeclaredField("theAtts");
                attrsField.setAccessible(true);
            }

            Object attrs = attrsField.get(element);
            if (dataField == null) {
                dataField = attrs.getClass().getDeclaredField("data");
                dataField.setAccessible(true);
            }

            String[] data = (String[]) dataField.get(attrs);
            if (lengthField == null) {
                lengthField = attrs.getClass().getDeclaredField("length");
                lengthField.setAccessible(true);
            }

            int len = (int) lengthField.get(attrs);

            Map<String, String> attributes = new HashMap<>();
            // data is a flat array; attribute i's localName is at i*5+1 and its value is at i*5+4.
            for (int i = 0; i < len; i++) {
                // Attributes are contained in groups of five. Each [group][attribute] index starts with:
                // 0 == uri; 1 == localName; 2 == qName; 3 == type; 4 == value
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }

            return attributes;
        }
        catch (Exception ignored) {
            return null;
        }
    }

    private void processDrawable(boolean opening, SpannableStringBuilder spannableStringBuilder, XMLReader xmlReader) {
        if (opening) {
            Map<String, String> attributes = processAttributes(xmlReader);
            String src = attributes != null ? attributes.get("src") : null;

            Drawable drawable = null;

            if (src != null && src.startsWith("@drawable/")) {
                String id = src.replaceFirst("@drawable/", "");

                String packageName = context.getPackageName();
                Resources resources = context.getResources();

                int resId = resources.getIdentifier(id, "drawable", packageName);
                drawable = ContextCompat.getDrawable(context, resId);
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            // The span is a zero-length marker until the closing tag stretches it over the
            // placeholder.
            start(spannableStringBuilder, new ImageSpan(drawable));
        }
        else {
            end(spannableStringBuilder, ImageSpan.class);
        }
    }

    private void processFont(boolean opening, SpannableStringBuilder spannableStringBuilder, XMLReader xmlReader) {
        if (opening) {
            Map<String, String> attributes = processAttributes(xmlReader);
            String color = attributes != null ? attributes.get("color") : null;

            ColorStateList colorStateList = null;

            if (color != null) {
                if (color.startsWith("#")) {
                    // Color.parseColor throws IllegalArgumentException on a malformed value, and
                    // nothing here catches it.
                    int colorValue = Color.parseColor(color);
                    colorStateList = ColorStateList.valueOf(colorValue);
                }
                else if (color.startsWith("@color/")) {
                    String id = color.replaceFirst("@color/", "");

                    String packageName = context.getPackageName();
                    Resources resources = context.getResources();

                    int resId = resources.getIdentifier(id, "color", packageName);
                    colorStateList = ContextCompat.getColorStateList(context, resId);
                }
            }

            // -1 tells TextAppearanceSpan to leave the text size unchanged.
            int textSize = -1;
            String size = attributes != null ? attributes.get("size") : null;

            if (size != null) {
                if (size.startsWith("@dimen/")) {
                    Resources resources = context.getResources();
                    int id = resources.getIdentifier(size.replaceFirst("@dimen/", ""), "dimen", context.getPackageName());

                    textSize = resources.getDimensionPixelSize(id);
                }
                else {
                    // Everything but digits and the decimal point is stripped, so "16sp" becomes 16.
                    // A value with no units is used as raw pixels, and a value with no digits throws
                    // NumberFormatException.
                    float baseSize = Float.parseFloat(size.replaceAll("[^\\d.]", ""));
                    textSize = (int) baseSize;
                    if (size.endsWith("dp")) {
                        // For example, 16dp at density 2.0 gives 32 px.
                        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseSize, metrics);
                    }
                    else if (size.endsWith("sp")) {
                        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, baseSize, metrics);
                    }
                }
            }

            // A null typeface and style 0 keep the surrounding font. Only size and colour change.
            start(spannableStringBuilder, new TextAppearanceSpan(null, 0, textSize, colorStateList, null));
        }
        else {
            end(spannableStringBuilder, TextAppearanceSpan.class);
        }
    }

    /**
     * Places a zero-length marker span at the current end of the text.
     */
    private void start(SpannableStringBuilder spannableStringBuilder, Object mark) {
        int length = spannableStringBuilder.length();
        // SPAN_MARK_MARK keeps this zero-length marker at its offset while text is appended after
        // it.
        spannableStringBuilder.setSpan(mark, length, length, Spanned.SPAN_MARK_MARK);
    }

    /**
     * Stretches the last marker span of the given kind up to the current end of the text.
     */
    private <T> void end(SpannableStringBuilder spannableStringBuilder, Class<T> kind) {
        int length = spannableStringBuilder.length();
        // Takes the most recent marker span of this kind, pairing it with the latest opened tag of
        // that kind.
        Object span = lastSpan(spannableStringBuilder, kind);
        int spanStart = spannableStringBuilder.getSpanStart(span);

        spannableStringBuilder.removeSpan(span);

        // A tag that enclosed no text leaves no span behind.
        if (spanStart != length) {
            spannableStringBuilder.setSpan(span, spanStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private <T> T lastSpan(Spanned spanned, Class<T> kind) {
        T[] spans = spanned.getSpans(0, spanned.length(), kind);
        // Null when no marker span of this kind exists.
        for (int i = spans.length - 1; i >= 0; i--) {
            if ((spanned.getSpanFlags(spans[i]) & Spanned.SPAN_POINT_MARK_MASK) == Spanned.SPAN_MARK_MARK) {
                return spans[i];
            }
        }
        return null;
    }
}
