/*
 * Concrete subclass of ReportWeatherFragment that loads its strings, the selected and unselected
 * drawables for each weather button, and its services, then inflates the weather layout and binds
 * views and clicks. The work follows the lifecycle: init_ runs inside onCreate, and onViewChanged
 * runs from onViewCreated through a notifier that init_ registers this fragment with. The three
 * weather buttons are kept as fields as well as given click handlers, so deselectWeather and the
 * toggles can change their backgrounds. The builder hands out this subclass so that all of this
 * wiring takes place.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.incident.TrafficSpeedPicker;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportWeatherFragment_
    extends ReportWeatherFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets init_, so its listener registration lands on this fragment's
        // own notifier, and the caller's notifier is put back after onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists; every caller below checks for null before using a
        // result.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the weather layout, unattached to the container, only when the superclass
        // provides no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_report_weather, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The toggles call setBackground on these buttons, so they must only run while a view is
        // bound and onViewChanged has filled the fields again.
        contentView_ = null;
        dialogHeaderTextView = null;
        iceImageButton = null;
        floodingImageButton = null;
        fogImageButton = null;
        trafficSpeedPicker = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Registration must happen here, while onCreate has made onViewChangedNotifier_ current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        incidentSuccess = resources_.getString(R.string.toast_incidentSuccess);
        noLocationError = resources_.getString(R.string.toast_noLocationError);
        reportWeatherHeader = resources_.getString(R.string.label_reportWeather);
        // The message shown when submit is pressed with no weather type chosen.
        noTypeError = resources_.getString(R.string.toast_noTypeError);
        weatherIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_weather);
        // Each weather type gets a selected and an unselected drawable; the toggles swap a
        // button's background between the two.
        iceUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.ice_unselected);
        iceSelected = ContextCompat.getDrawable(getActivity(), R.drawable.ice_selected);
        floodingUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.flooding_unselected);
        floodingSelected = ContextCompat.getDrawable(getActivity(), R.drawable.flooding_selected);
        fogUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.fog_unselected);
        fogSelected = ContextCompat.getDrawable(getActivity(), R.drawable.fog_selected);
        activitySpinner = ActivitySpinner_.getInstance_(getActivity());
        toast = ApplicationToast_.getInstance_(getActivity());
        marketService = MarketService_.getInstance_(getActivity());
        service = IncidentService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportWeatherFragment_.FragmentBuilder_ builder() {
        return new ReportWeatherFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogHeaderTextView = hasViews.internalFindViewById(R.id.dialogHeaderTextView);
        // The cast narrows the result to ImageButton to match the field type; these fields serve
        // both for backgrounds and for the click wiring below.
        iceImageButton = (ImageButton) hasViews.internalFindViewById(R.id.iceImageButton);
        floodingImageButton = (ImageButton) hasViews.internalFindViewById(R.id.floodingImageButton);
        fogImageButton = (ImageButton) hasViews.internalFindViewById(R.id.fogImageButton);
        trafficSpeedPicker = hasViews.internalFindViewById(R.id.trafficSpeedPicker);
        View view_close = hasViews.internalFindViewById(R.id.closeImageButton);
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeImageButton();
                }
            });
        }
        // Each weather button is wired only if the layout has it, and routes to the toggle method
        // of the same name.
        if (iceImageButton!= null) {
            iceImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iceImageButton();
                }
            });
        }
        if (floodingImageButton!= null) {
            floodingImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    floodingImageButton();
                }
            });
        }
        if (fogImageButton!= null) {
            fogImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fogImageButton();
                }
            });
        }
        View view_submit = hasViews.internalFindViewById(R.id.submitButton);
        if (view_submit!= null) {
            view_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitButton();
                }
            });
        }
        // Runs after all fields are bound, so the header text and icon can be applied.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReportWeatherFragment_.FragmentBuilder_, ReportWeatherFragment>
    {


        @Override
        public ReportWeatherFragment build() {
            // Yields the concrete subclass so resources and view binding are set up, carrying the
            // builder's args.
            ReportWeatherFragment_ fragment_ = new ReportWeatherFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
