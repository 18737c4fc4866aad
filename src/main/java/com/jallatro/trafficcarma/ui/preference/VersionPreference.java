/*
 * Settings entry that displays the fixed text 4.0.6 as its summary, the same literal
 * FeedbackPreference puts in its mail body; every constructor sets it, and there is no click
 * handling.
 */
package com.jallatro.trafficcarma.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class VersionPreference
    extends Preference {
    public VersionPreference(Context context) {
        super(context);
        onPostConstructor();
    }

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPostConstructor();
    }

    public VersionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onPostConstructor();
    }

    public VersionPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onPostConstructor();
    }

    /**
     * Runs after super in each constructor, so it replaces any summary given through XML
     * attributes.
     */
    private void onPostConstructor() {
        setSummary("4.0.6");
    }
}
