/*
 * Shows two expandable help sections. afterViews starts both collapsed, a tap on a title flips its
 * details, and toggle keeps the title's end icon in step with that state.
 */
package com.jallatro.trafficcarma.controller.preference;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.jallatro.trafficcarma.controller.ApplicationActivity;

/**
 * Help texts on the voice reports; tapping a title shows or hides its details.
 */
public class VoiceTipsActivity extends ApplicationActivity {

    protected TextView playReportDescription;
    protected View playReportDetails;
    protected TextView addIncidentDescription;
    protected View addIncidentDetails;
    protected Drawable collapse;
    protected Drawable expand;

    protected void afterViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toggle(playReportDescription, playReportDetails, false);
        toggle(addIncidentDescription, addIncidentDetails, false);
    }

    protected void playReportDescription() {
        // Shows the details unless they are VISIBLE now, so an INVISIBLE or GONE section opens on
        // tap.
        toggle(playReportDescription, playReportDetails, playReportDetails.getVisibility() != View.VISIBLE);
    }

    protected void addIncidentDescription() {
        toggle(addIncidentDescription, addIncidentDetails, addIncidentDetails.getVisibility() != View.VISIBLE);
    }

    private void toggle(TextView title, View details, boolean show) {
        details.setVisibility(show ? View.VISIBLE : View.GONE);
        // The icon goes in the right slot: collapse while the section is open, expand while it is
        // closed.
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, show ? collapse : expand, null);
    }

    protected void onOptionHome() {
        finish();
    }
}
