/*
 * Dialog for reporting an accident. The user picks one affected lane type from three toggle
 * buttons, plus a direction and a traffic speed, and submit builds an Incident of type "Accident"
 * and hands it to the parent's createIncident. Each lane button first resets all three
 * backgrounds, then either selects itself or, if it was already chosen, clears the choice. As a
 * result, lanes matches the one highlighted button or is null.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.mapcommon.common.incident.LaneType;
import com.jallatro.trafficcarma.ui.incident.DirectionPicker;
import com.jallatro.trafficcarma.ui.incident.TrafficSpeedPicker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportAccidentFragment extends IncidentDialogFragment {

    Logger log = LoggerFactory.getLogger(ReportAccidentFragment.class);
    TextView dialogHeaderTextView;
    ImageButton shoulderImageButton;
    ImageButton laneImageButton;
    ImageButton allImageButton;
    DirectionPicker directionPicker;
    TrafficSpeedPicker trafficSpeedPicker;
    String reportAccidentHeader;
    String noLaneError;
    Drawable accidentIcon;
    Drawable shoulderUnselected;
    Drawable shoulderSelected;
    Drawable laneUnselected;
    Drawable laneSelected;
    Drawable allUnselected;
    Drawable allSelected;
    //Other
    public LaneType lanes;


    /**
     * Called once the views are bound; sets the header text and puts the accident icon on the
     * start side of it.
     */
    void afterViews() {
        dialogHeaderTextView.setText(reportAccidentHeader);
        dialogHeaderTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(accidentIcon, null, null, null);
    }


    /**
     * Example: with lanes at ONE_LANE, a tap here highlights only the shoulder button and sets
     * SHOULDER; a second tap leaves all three unselected and lanes null.
     */
    void shoulderImageButton() {
        deselectLanes();
        if (lanes == LaneType.SHOULDER) {
            lanes = null;
        } else {
            shoulderImageButton.setBackground(shoulderSelected);
            lanes = LaneType.SHOULDER;
        }
    }

    void laneImageButton() {
        deselectLanes();
        if (lanes == LaneType.ONE_LANE) {
            lanes = null;
        } else {
            laneImageButton.setBackground(laneSelected);
            lanes = LaneType.ONE_LANE;
        }
    }

    void allImageButton() {
        deselectLanes();
        if (lanes == LaneType.ALL_LANES) {
            lanes = null;
        } else {
            allImageButton.setBackground(allSelected);
            lanes = LaneType.ALL_LANES;
        }
    }

    /**
     * Resets all three buttons to their unselected images; callers then highlight at most one.
     */
    void deselectLanes() {
        shoulderImageButton.setBackground(shoulderUnselected);
        laneImageButton.setBackground(laneUnselected);
        allImageButton.setBackground(allUnselected);
    }

    void submitButton() {
        // A lane choice is required; without one an error toast is shown and no incident is
        // created.
        if (lanes == null) {
            toast.error(noLaneError);
            return;
        }
        Incident incident = new Incident("Accident", lanes, trafficSpeedPicker.getSeverity());
        // otherSide is set to 1 only when the picker is not on the user's direction; otherwise it
        // keeps the value Incident starts with.
        if (!directionPicker.myDirection) {
            incident.otherSide = 1;
        }
        super.createIncident(incident);
    }
}
