/*
 * Dialog for reporting a traffic jam. Once its views are bound, it sets its header text and icon.
 * On submit, it builds a "Traffic Jam" Incident from the speed picker's severity and the direction
 * picker's choice, and hands it to the superclass's createIncident.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.ui.incident.DirectionPicker;
import com.jallatro.trafficcarma.ui.incident.TrafficSpeedPicker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportTrafficJamFragment extends IncidentDialogFragment {

    Logger log = LoggerFactory.getLogger(ReportTrafficJamFragment.class);

    TextView dialogHeaderTextView;
    String reportTrafficJamHeader;
    Drawable directionUnselectedBackground;
    DirectionPicker directionPicker;
    Drawable trafficJamIcon;
    TrafficSpeedPicker trafficSpeedPicker;

    /**
     * Needs dialogHeaderTextView, the header string and the icon to be set first; the subclass
     * calls this at the end of view binding.
     */
    void afterViews() {
        dialogHeaderTextView.setText(reportTrafficJamHeader);
        dialogHeaderTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(trafficJamIcon, null, null, null);
    }

    void submitButton() {
        Incident incident = new Incident("Traffic Jam", trafficSpeedPicker.getSeverity());
        // otherSide is set to 1 only when the jam is not in the user's own direction; otherwise it
        // keeps whatever the Incident constructor set.
        if (!directionPicker.myDirection) incident.otherSide = 1;
        super.createIncident(incident);
    }
}
