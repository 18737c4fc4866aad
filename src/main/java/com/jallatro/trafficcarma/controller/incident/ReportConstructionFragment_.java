/*
 * Adds the Android lifecycle wiring that ReportConstructionFragment relies on. onCreate loads
 * strings, drawables and helper services and registers the fragment on its own
 * OnViewChangedNotifier. onCreateView supplies the layout, and onViewCreated fires that notifier
 * so onViewChanged binds views, attaches click handlers and finally calls afterViews.
 * onDestroyView drops the view references so the next view creation binds fresh ones. Instances
 * are made through builder(), which attaches the arguments Bundle.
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
import com.jallatro.trafficcarma.ui.incident.DirectionPicker;
import com.jallatro.trafficcarma.ui.incident.TrafficSpeedPicker;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportConstructionFragment_ extends ReportConstructionFragment implements HasViews, OnViewChangedListener {

    /**
     * Has one listener, this fragment, added in init_; calling notifyViewChanged on it is what
     * runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set in onCreateView and cleared in onDestroyView; while it is null, internalFindViewById
     * returns null for every id.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one.
        // The registration in init_ goes to whichever notifier is current, and the old one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so strings and services are already set when the
        // superclass's onCreate runs. getActivity() here relies on the fragment being attached,
        // which Android guarantees by onCreate.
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
        // The cast is unchecked because of erasure, so a wrong widget type surfaces as a
        // ClassCastException at the caller's assignment.
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is kept; fragment_report_construction is inflated
        // only when it returns null, unattached because the framework adds it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_report_construction, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so these references are cleared to let the old tree
        // be collected; onViewChanged reassigns them for the next view.
        contentView_ = null;
        dialogHeaderTextView = null;
        shoulderImageButton = null;
        laneImageButton = null;
        allImageButton = null;
        directionPicker = null;
        trafficSpeedPicker = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Only non-view fields are filled here, because no view exists yet.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        incidentSuccess = resources_.getString(R.string.toast_incidentSuccess);
        noLocationError = resources_.getString(R.string.toast_noLocationError);
        reportConstructionHeader = resources_.getString(R.string.label_reportConstruction);
        noLaneError = resources_.getString(R.string.toast_noLaneError);
        constructionIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_construction);
        shoulderUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.construction_shoulder_unselected);
        shoulderSelected = ContextCompat.getDrawable(getActivity(), R.drawable.construction_shoulder_selected);
        laneUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.construction_lane_unselected);
        laneSelected = ContextCompat.getDrawable(getActivity(), R.drawable.construction_lane_selected);
        allUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.construction_all_unselected);
        allSelected = ContextCompat.getDrawable(getActivity(), R.drawable.construction_all_selected);
        activitySpinner = ActivitySpinner_.getInstance_(getActivity());
        toast = ApplicationToast_.getInstance_(getActivity());
        marketService = MarketService_.getInstance_(getActivity());
        service = IncidentService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged(this) through the notifier, and only after super.onViewCreated has
        // returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportConstructionFragment_.FragmentBuilder_ builder() {
        return new ReportConstructionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id missing from the layout leaves its field null, and the matching click listener
        // below is then skipped.
        dialogHeaderTextView = hasViews.internalFindViewById(R.id.dialogHeaderTextView);
        shoulderImageButton = hasViews.internalFindViewById(R.id.shoulderImageButton);
        laneImageButton = hasViews.internalFindViewById(R.id.laneImageButton);
        allImageButton = hasViews.internalFindViewById(R.id.allImageButton);
        directionPicker = hasViews.internalFindViewById(R.id.directionPicker);
        trafficSpeedPicker = hasViews.internalFindViewById(R.id.trafficSpeedPicker);
        // The close and submit views are looked up only to attach listeners and are not kept in
        // fields.
        View view = hasViews.internalFindViewById(R.id.closeImageButton);
        View view_ = hasViews.internalFindViewById(R.id.submitButton);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    closeImageButton();
                }
            });
        }
        if (shoulderImageButton != null) {
            shoulderImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    shoulderImageButton();
                }
            });
        }
        if (laneImageButton != null) {
            laneImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    laneImageButton();
                }
            });
        }
        if (allImageButton != null) {
            allImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    allImageButton();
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
        // Called after every field and listener is set, so afterViews can use the bound views.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ReportConstructionFragment_.FragmentBuilder_, ReportConstructionFragment> {

        @Override
        public ReportConstructionFragment build() {
            // Builds the subclass so the lifecycle overrides above run, while callers see the base
            // type; args is the Bundle filled through the builder.
            ReportConstructionFragment_ fragment_ = new ReportConstructionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
