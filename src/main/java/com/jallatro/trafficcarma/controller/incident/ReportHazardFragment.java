/*
 * Lets the user choose one hazard type (pothole, debris or other) with three toggle buttons and
 * submit it together with a severity from the traffic speed picker. Each type handler first resets
 * all three backgrounds. It then clears modifier if its type was already chosen, or highlights its
 * own button and stores its type. After any tap, at most one button shows its selected drawable,
 * and that button matches modifier. Views, strings and drawables are filled by
 * ReportHazardFragment_.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.mapcommon.common.incident.ModifierType;
import com.jallatro.trafficcarma.ui.incident.TrafficSpeedPicker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportHazardFragment extends IncidentDialogFragment {

    Logger log = LoggerFactory.getLogger(ReportHazardFragment.class);

    /**
     * Null means no type is chosen, and submitButton refuses to send while it is null.
     */
    public ModifierType modifier;
    TextView dialogHeaderTextView;
    ImageButton potholeImageButton;
    ImageButton debrisImageButton;
    ImageButton otherImageButton;
    TrafficSpeedPicker trafficSpeedPicker;
    String reportHazardHeader;
    String noTypeError;
    Drawable hazardIcon;
    Drawable potholeUnselected;
    Drawable potholeSelected;
    Drawable debrisUnselected;
    Drawable debrisSelected;
    Drawable otherUnselected;
    Drawable otherSelected;

    void afterViews() {

        dialogHeaderTextView.setText(reportHazardHeader);
        dialogHeaderTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(hazardIcon, null, null, null);

    }

    void potholeImageButton() {

        deselectHazard();

        // A second tap on the chosen type clears it: POTHOLE followed by a pothole tap gives null,
        // with every button reset above.
        if (modifier == ModifierType.POTHOLE)
            modifier = null;

        else {
            potholeImageButton.setBackground(potholeSelected);
            modifier = ModifierType.POTHOLE;
        }

    }

    void debrisImageButton() {

        deselectHazard();

        if (modifier == ModifierType.DEBRIS)
            modifier = null;

        else {
            debrisImageButton.setBackground(debrisSelected);
            modifier = ModifierType.DEBRIS;
        }

    }

    void otherImageButton() {

        deselectHazard();

        if (modifier == ModifierType.OTHER)
            modifier = null;

        else {
            otherImageButton.setBackground(otherSelected);
            modifier = ModifierType.OTHER;
        }

    }

    /**
     * Needs all three buttons bound.
     */
    void deselectHazard() {
        potholeImageButton.setBackground(potholeUnselected);
        debrisImageButton.setBackground(debrisUnselected);
        otherImageButton.setBackground(otherUnselected);
    }

    void submitButton() {

        if (modifier == null) {

            toast.error(noTypeError);

            return;

        }

        // modifier is non-null here because of the check above; the severity is read from the
        // picker at the moment of submit.
        super.createIncident(new Incident("Hazard", modifier, trafficSpeedPicker.getSeverity()));

    }

}
