/*
 * Dialog for reporting weather. The ice, flooding and fog buttons act as a single-choice toggle
 * stored in modifier, and submit turns the chosen modifier and the speed picker's severity into a
 * "Weather" incident. Each button first resets all three backgrounds, then either clears the
 * choice if it was already chosen or marks itself as selected. Submitting with nothing chosen
 * shows an error toast and creates nothing.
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

public class ReportWeatherFragment extends IncidentDialogFragment {

    Logger log = LoggerFactory.getLogger(ReportWeatherFragment.class);

    String noTypeError;
    TextView dialogHeaderTextView;
    Drawable iceUnselected;
    Drawable iceSelected;
    Drawable floodingUnselected;
    Drawable floodingSelected;
    Drawable fogUnselected;
    Drawable fogSelected;
    String reportWeatherHeader;
    Drawable weatherIcon;
    ImageButton iceImageButton;
    ImageButton floodingImageButton;
    ImageButton fogImageButton;
    TrafficSpeedPicker trafficSpeedPicker;

    /**
     * A null value means no weather type is chosen; it holds at most one of ICE, FLOOD or FOG at a
     * time.
     */
    public ModifierType modifier;

    void afterViews() {
        dialogHeaderTextView.setText(reportWeatherHeader);
        dialogHeaderTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(weatherIcon, null, null, null);
    }

    void iceImageButton() {
        deselectWeather();
        // Example: with ICE chosen, tapping ice again leaves every button unselected and modifier
        // null, while tapping fog instead switches the selection to FOG.
        if (modifier == ModifierType.ICE) {
            modifier = null;
        } else {
            iceImageButton.setBackground(iceSelected);
            modifier = ModifierType.ICE;
        }
    }

    void floodingImageButton() {
        deselectWeather();
        if (modifier == ModifierType.FLOOD) {
            modifier = null;
        } else {
            floodingImageButton.setBackground(floodingSelected);
            modifier = ModifierType.FLOOD;
        }
    }

    void fogImageButton() {
        deselectWeather();
        if (modifier == ModifierType.FOG) {
            modifier = null;
        } else {
            fogImageButton.setBackground(fogSelected);
            modifier = ModifierType.FOG;
        }
    }

    /**
     * Resets every button, not just the previous choice, so only the button re-highlighted
     * afterwards shows as selected.
     */
    void deselectWeather() {
        iceImageButton.setBackground(iceUnselected);
        floodingImageButton.setBackground(floodingUnselected);
        fogImageButton.setBackground(fogUnselected);
    }

    void submitButton() {
        // Checks that a type is chosen before any incident is created.
        if (modifier == null) {
            toast.error(noTypeError);
            return;
        }
        super.createIncident(new Incident("Weather", modifier, trafficSpeedPicker.getSeverity()));
    }
}
