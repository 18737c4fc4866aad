/*
 * Adds the Android lifecycle wiring that ReportHazardFragment relies on. onCreate loads the hazard
 * strings and the selected/unselected drawables for the pothole, debris and other buttons, and
 * registers the fragment on its own OnViewChangedNotifier. onCreateView provides
 * fragment_report_hazard. onViewCreated triggers onViewChanged, which binds the views, routes
 * clicks to the type, close and submit handlers, and calls afterViews. onDestroyView releases the
 * views, and builder() creates instances with an arguments Bundle.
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

public final class ReportHazardFragment_ extends ReportHazardFragment implements HasViews, OnViewChangedListener {

    /**
     * Has this fragment as its only listener, registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Non-null only between onCreateView and onDestroyView; view lookups outside that window
     * return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in so that registerOnViewChangedListener in init_ attaches to
        // it. The previous notifier is restored once super.onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate so the superclass sees loaded resources and services;
        // getActivity() needs the fragment attached, which holds at onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // An unchecked generic cast, so a mismatched type fails at the caller's assignment rather
        // than here.
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only if the superclass returns null; container is passed only for
        // layout params.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_report_hazard, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view tree can be destroyed while the fragment lives on. Clearing these avoids
        // holding it, and onViewChanged rebinds them when a new view is made.
        contentView_ = null;
        dialogHeaderTextView = null;
        potholeImageButton = null;
        debrisImageButton = null;
        otherImageButton = null;
        trafficSpeedPicker = null;
    }

    private void init_(Bundle savedInstanceState) {
        // No view exists yet, so only strings, drawables and helper instances are set; the button
        // handlers later read the drawables.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        incidentSuccess = resources_.getString(R.string.toast_incidentSuccess);
        noLocationError = resources_.getString(R.string.toast_noLocationError);
        reportHazardHeader = resources_.getString(R.string.label_reportHazard);
        noTypeError = resources_.getString(R.string.toast_noTypeError);
        hazardIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_hazard);
        potholeUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.pothole_unselected);
        potholeSelected = ContextCompat.getDrawable(getActivity(), R.drawable.pothole_selected);
        debrisUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.debris_unselected);
        debrisSelected = ContextCompat.getDrawable(getActivity(), R.drawable.debris_selected);
        otherUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.other_unselected);
        otherSelected = ContextCompat.getDrawable(getActivity(), R.drawable.other_selected);
        activitySpinner = ActivitySpinner_.getInstance_(getActivity());
        toast = ApplicationToast_.getInstance_(getActivity());
        marketService = MarketService_.getInstance_(getActivity());
        service = IncidentService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged(this), after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportHazardFragment_.FragmentBuilder_ builder() {
        return new ReportHazardFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These must be assigned before the click handlers can run, since deselectHazard uses all
        // three type buttons.
        dialogHeaderTextView = hasViews.internalFindViewById(R.id.dialogHeaderTextView);
        potholeImageButton = hasViews.internalFindViewById(R.id.potholeImageButton);
        debrisImageButton = hasViews.internalFindViewById(R.id.debrisImageButton);
        otherImageButton = hasViews.internalFindViewById(R.id.otherImageButton);
        trafficSpeedPicker = hasViews.internalFindViewById(R.id.trafficSpeedPicker);
        View view = hasViews.internalFindViewById(R.id.closeImageButton);
        // Close and submit are looked up only to attach listeners.
        View view_ = hasViews.internalFindViewById(R.id.submitButton);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    closeImageButton();
                }
            });
        }
        // A listener is added only when the id exists in the layout.
        if (potholeImageButton != null) {
            potholeImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    potholeImageButton();
                }
            });
        }
        if (debrisImageButton != null) {
            debrisImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    debrisImageButton();
                }
            });
        }
        if (otherImageButton != null) {
            otherImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    otherImageButton();
                }
            });
        }
        if (view_ != null) {
            view_.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    submitButton();
                }
            });
        }
        // Runs last; afterViews uses dialogHeaderTextView, so the layout must contain that id.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ReportHazardFragment_.FragmentBuilder_, ReportHazardFragment> {

        @Override
        public ReportHazardFragment build() {
            // Creates the subclass so these overrides take effect, and attaches the builder's args
            // Bundle.
            ReportHazardFragment_ fragment_ = new ReportHazardFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
