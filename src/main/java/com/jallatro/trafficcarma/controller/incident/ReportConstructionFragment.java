/*
 * Dialog for reporting construction. Three mutually exclusive lane toggle buttons, a direction
 * picker and a traffic speed picker feed an Incident of type "Construction", which is passed to
 * the parent's createIncident. Each toggle resets all three button backgrounds before selecting
 * itself, and tapping the selected one again sets lanes back to null. submitButton does not
 * proceed without a lane choice.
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

public class ReportConstructionFragment extends IncidentDialogFragment {

    Logger log = LoggerFactory.getLogger(ReportConstructionFragment.class);
    TextView dialogHeaderTextView;
    ImageButton shoulderImageButton;
    ImageButton laneImageButton;
    ImageButton allImageButton;
    DirectionPicker directionPicker;
    TrafficSpeedPicker trafficSpeedPicker;
    String reportConstructionHeader;
    String noLaneError;
    Drawable constructionIcon;
    Drawable shoulderUnselected;
    Drawable shoulderSelected;
    Drawable laneUnselected;
    Drawable laneSelected;
    Drawable allUnselected;
    Drawable allSelected;
    public LaneType lanes;


    /**
     * Runs after view binding; shows the construction header with its icon on the start side of
     * the text.
     */
    void afterViews() {
        dialogHeaderTextView.setText(reportConstructionHeader);
        dialogHeaderTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(constructionIcon, null, null, null);

    }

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

    /**
     * Example: a first tap sets ALL_LANES and highlights only this button; a second tap leaves all
     * three unselected and lanes null.
     */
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
     * Puts every lane button back to its unselected image before a toggle decides which one, if
     * any, to highlight.
     */
    void deselectLanes() {
        shoulderImageButton.setBackground(shoulderUnselected);
        laneImageButton.setBackground(laneUnselected);
        allImageButton.setBackground(allUnselected);
    }

    void submitButton() {
        // Without a lane choice an error toast is shown and no incident is created.
        if (lanes == null) {
            toast.error(noLaneError);
            return;
        }
        // Fields are filled one by one on a no-argument Incident: the lane choice, the picker's
        // severity, and otherSide set to 1 only when the picker is not on the user's direction.
        Incident incident = new Incident();
        incident.type = "Construction";
        incident.lanes = lanes;
        incident.severity = trafficSpeedPicker.getSeverity();
        if (!directionPicker.myDirection) {
            incident.otherSide = 1;
        }
        super.createIncident(incident);
    }
}
