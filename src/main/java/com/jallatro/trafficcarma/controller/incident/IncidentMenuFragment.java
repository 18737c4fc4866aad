/*
 * Shows a dialog pinned to the bottom of the screen that lists incident types to report. Each
 * type's button asks LocationService for the current location and, when the location arrives,
 * opens the matching report dialog with it. The service and the header view are set by
 * IncidentMenuFragment_, which also binds the clicks and calls afterInject after injection and
 * afterViews after the views are bound.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.LocationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentMenuFragment extends DialogFragment
{
    Logger log = LoggerFactory.getLogger(IncidentMenuFragment.class);

    LocationService locationService;

    TextView dialogHeaderTextView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The style must be set before the dialog is built; super.onCreateDialog builds it right
        // after, using STYLE_NO_TITLE and the FlyUpDialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlyUpDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The window exists only once the dialog does, so its background, bottom gravity and size
        // (full width, height fitted to content) are set after super.onStart.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.blank_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called by IncidentMenuFragment_ once locationService is set; it does nothing here.
     */
    void afterInject()
    {
    }

    void afterViews()
    {
        // Runs only after the views are bound, so dialogHeaderTextView has already been looked up.
        dialogHeaderTextView.setText("Report Activity");
    }

    /////////////////////////////////////////////////
    // Event Handlers
    ////////////////////////////////////////////////
    void closeImageButton() {
         dismiss();
    }

    void accidentButton()
    {
        // The report fragment is made at once but shown only inside the subscription callback. If
        // no location is ever delivered, no dialog appears.
        ReportAccidentFragment_ accidentFragment = new ReportAccidentFragment_();
        locationService.getCurrentLocation().subscribe(location -> {
            accidentFragment.setLocation(location);
            accidentFragment.show(getFragmentManager().beginTransaction(), "Report Accident");
        });
    }

    void policeButton()
    {
        // Same pattern as accidentButton, for police reports.
        ReportPoliceFragment_ policeFragment = new ReportPoliceFragment_();
        locationService.getCurrentLocation().subscribe(location -> {
            policeFragment.setLocation(location);
            policeFragment.show(getFragmentManager().beginTransaction(), "Report Police");
        });
    }

    void trafficJamButton()
    {
        // Same pattern as accidentButton, for traffic jam reports.
        ReportTrafficJamFragment_ trafficJamFragment = new ReportTrafficJamFragment_();
        locationService.getCurrentLocation().subscribe(location -> {
            trafficJamFragment.setLocation(location);
            trafficJamFragment.show(getFragmentManager().beginTransaction(), "Report Traffic Jam");
        });
    }

    void weatherButton()
    {
        // Same pattern as accidentButton, for weather reports.
        ReportWeatherFragment_ reportWeatherFragment = new ReportWeatherFragment_();
        locationService.getCurrentLocation().subscribe(location -> {
            reportWeatherFragment.setLocation(location);
            reportWeatherFragment.show(getFragmentManager().beginTransaction(), "Report Weather");
        });
    }

    void hazardButton()
    {
        // Same pattern as accidentButton, for hazard reports.
        ReportHazardFragment_ reportHazardFragment = new ReportHazardFragment_();
        locationService.getCurrentLocation().subscribe(location -> {
            reportHazardFragment.setLocation(location);
            reportHazardFragment.show(getFragmentManager().beginTransaction(), "Report Hazard");
        });
    }

    void constructionButton()
    {
        // Same pattern as accidentButton, for construction reports.
        ReportConstructionFragment_ reportConstructionFragment = new ReportConstructionFragment_();
        locationService.getCurrentLocation().subscribe(location -> {
            reportConstructionFragment.setLocation(location);
            reportConstructionFragment.show(getFragmentManager().beginTransaction(), "Report Construction");
        });
    }
}
