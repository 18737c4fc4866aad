/*
 * Lets the user choose one police report type (visible, hidden or camera) with three toggle
 * buttons and submit it. Each type handler resets all three backgrounds through deselectTypes. It
 * then either clears modifier, if that type was already chosen, or highlights its button and
 * stores the type. After any tap, at most one button shows as selected, and it matches modifier.
 * Unlike the hazard form, the Incident is built without a severity. ReportPoliceFragment_ fills in
 * the views and resources.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.mapcommon.common.incident.ModifierType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportPoliceFragment extends IncidentDialogFragment {

    Logger log = LoggerFactory.getLogger(ReportPoliceFragment.class);

    /**
     * Null until a type is picked, and null again after the chosen type is tapped a second time.
     */
    public ModifierType modifier;
    TextView dialogHeaderTextView;
    ImageButton visibleImageButton;
    ImageButton hiddenImageButton;
    ImageButton cameraImageButton;
    String reportPoliceHeader;
    String noTypeError;
    Drawable policeIcon;
    Drawable visibleUnselected;
    Drawable visibleSelected;
    Drawable hiddenUnselected;
    Drawable hiddenSelected;
    Drawable cameraUnselected;
    Drawable cameraSelected;

    void afterViews() {

        dialogHeaderTextView.setText(reportPoliceHeader);
        dialogHeaderTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(policeIcon, null, null, null);

    }

    void visibleImageButton() {

        deselectTypes();

        // For example, VISIBLE followed by a visible tap gives null, with no button highlighted.
        if (modifier == ModifierType.VISIBLE)
            modifier = null;

        else {
            visibleImageButton.setBackground(visibleSelected);
            modifier = ModifierType.VISIBLE;
        }

    }

    void hiddenImageButton() {

        deselectTypes();

        if (modifier == ModifierType.HIDDEN)
            modifier = null;

        else {
            hiddenImageButton.setBackground(hiddenSelected);
            modifier = ModifierType.HIDDEN;
        }

    }

    void cameraImageButton() {

        deselectTypes();

        if (modifier == ModifierType.CAMERA)
            modifier = null;

        else {
            cameraImageButton.setBackground(cameraSelected);
            modifier = ModifierType.CAMERA;
        }

    }

    private void deselectTypes() {
        visibleImageButton.setBackground(visibleUnselected);
        hiddenImageButton.setBackground(hiddenUnselected);
        cameraImageButton.setBackground(cameraUnselected);
    }

    void submitButton() {

        // Without a type, an error toast is shown and nothing is sent.
        if (modifier == null) {

            toast.error(noTypeError);

            return;

        }

        super.createIncident(new Incident("Police", modifier));

    }

}
