/*
 * Settings entry that shows a text notice stored as a raw resource. The resource id comes from the
 * AttributionPreference styleable attributes read at construction. A click reads the whole
 * resource into a string and opens TextActivity_ with that text and the preference's title.
 */
package com.jallatro.trafficcarma.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.io.InputStream;

import androidx.preference.Preference;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.TextActivity;
import com.jallatro.trafficcarma.controller.TextActivity_;

import org.apache.commons.io.IOUtils;

public class AttributionPreference
    extends Preference {
    /**
     * Stays 0 when no attribute supplies it; opening raw resource 0 then throws, and the click
     * shows nothing.
     */
    private int noticeId;

    public AttributionPreference(Context context) {
        super(context);
        onPostConstructor(context, null, 0, 0);
    }

    public AttributionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPostConstructor(context, attrs, 0, 0);
    }

    public AttributionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onPostConstructor(context, attrs, defStyleAttr, 0);
    }

    public AttributionPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onPostConstructor(context, attrs, defStyleAttr, defStyleRes);
    }

    private void onPostConstructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // Construction from code passes no attributes, which leaves noticeId at 0.
        if ((context != null) && (attrs != null))
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AttributionPreference, defStyleAttr, defStyleRes);
            int N = a.getIndexCount();
            for (int i = 0; i < N; ++i)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    case 0:
                        noticeId = a.getResourceId(attr, 0);
                        break;
                }
            }
            // Returns the TypedArray for reuse, so it must not be read after this call.
            a.recycle();
        }
    }

    @Override
    protected void onClick()
    {
        // Everything from reading the notice to starting the activity sits in one try. Any
        // failure, such as a missing resource, a read error or a null title, ends the click with
        // nothing shown.
        try
        {
            Context context = getContext();
            Resources res = context.getResources();
            String notice;
            // try-with-resources closes the stream before the activity starts; IOUtils.toString
            // without a charset decodes with the platform default.
            try (InputStream in = res.openRawResource(noticeId))
            {
                notice = IOUtils.toString(in);
            }
            String title = getTitle().toString();

            context.startActivity(
                    new Intent(context, TextActivity_.class).setAction(Intent.ACTION_VIEW)
                            .putExtra(TextActivity.EXTRA_TEXT, notice)
                            .putExtra(TextActivity.EXTRA_TITLE, title));
        }
        catch (Exception e)
        {
           // ignore
        }
    }
}
