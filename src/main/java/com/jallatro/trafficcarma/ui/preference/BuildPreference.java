/*
 * Settings entry that only displays a fixed summary, the text of the literal 506, which
 * FeedbackPreference also puts in its mail body. It has no click handling of its own.
 */
package com.jallatro.trafficcarma.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class BuildPreference
    extends Preference {
    public BuildPreference(Context context)
    {
        super(context);
        onPostConstructor();
    }

    public BuildPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        onPostConstructor();
    }

    public BuildPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        onPostConstructor();
    }

    public BuildPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        onPostConstructor();
    }

    private void onPostConstructor() {
        // Without String.valueOf, the int overload of setSummary would treat 506 as a string
        // resource id; running after super also replaces any summary set in XML.
        setSummary(String.valueOf(506));
    }
}
