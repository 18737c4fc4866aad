/*
 * Adds the Android lifecycle wiring that ReportPoliceFragment relies on. onCreate loads the police
 * header, the error strings and the selected/unselected drawables for the visible, hidden and
 * camera buttons, and registers the fragment on its own OnViewChangedNotifier. onCreateView
 * provides fragment_report_police. onViewCreated triggers onViewChanged, which binds views, routes
 * clicks to the handlers and calls afterViews. onDestroyView releases the four view fields, and
 * builder() creates instances with arguments.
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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportPoliceFragment_ extends ReportPoliceFragment implements HasViews, OnViewChangedListener {

    /**
     * This fragment is its only listener, registered during init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set by onCreateView and cleared by onDestroyView; lookups through internalFindViewById
     * return null when it is null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily making this notifier current routes the registration inside init_ to it; the
        // previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so resources and services are ready for it; getActivity()
        // requires the fragment to be attached, as it is by onCreate.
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
        // The unchecked cast means a wrong view type throws at the caller's assignment.
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only when the superclass supplies no view; false keeps container from
        // adding it twice.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_report_police, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the old view tree while the fragment survives; onViewChanged sets these again
        // for the next view.
        contentView_ = null;
        dialogHeaderTextView = null;
        visibleImageButton = null;
        hiddenImageButton = null;
        cameraImageButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // No views exist yet, so only strings, drawables and helper instances are loaded here.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        incidentSuccess = resources_.getString(R.string.toast_incidentSuccess);
        noLocationError = resources_.getString(R.string.toast_noLocationError);
        reportPoliceHeader = resources_.getString(R.string.label_reportPolice);
        noTypeError = resources_.getString(R.string.toast_noTypeError);
        policeIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_police);
        visibleUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.visible_unselected);
        visibleSelected = ContextCompat.getDrawable(getActivity(), R.drawable.visible_selected);
        hiddenUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.hidden_unselected);
        hiddenSelected = ContextCompat.getDrawable(getActivity(), R.drawable.hidden_selected);
        cameraUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.camera_unselected);
        cameraSelected = ContextCompat.getDrawable(getActivity(), R.drawable.camera_selected);
        activitySpinner = ActivitySpinner_.getInstance_(getActivity());
        toast = ApplicationToast_.getInstance_(getActivity());
        marketService = MarketService_.getInstance_(getActivity());
        service = IncidentService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged(this) once super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportPoliceFragment_.FragmentBuilder_ builder() {
        return new ReportPoliceFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogHeaderTextView = hasViews.internalFindViewById(R.id.dialogHeaderTextView);
        // deselectTypes touches all three type buttons, so each of these ids must exist before any
        // type tap.
        visibleImageButton = hasViews.internalFindViewById(R.id.visibleImageButton);
        hiddenImageButton = hasViews.internalFindViewById(R.id.hiddenImageButton);
        cameraImageButton = hasViews.internalFindViewById(R.id.cameraImageButton);
        View view = hasViews.internalFindViewById(R.id.closeImageButton);
        // Close and submit are kept only as locals for attaching listeners.
        View view_ = hasViews.internalFindViewById(R.id.submitButton);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    closeImageButton();
                }
            });
        }
        // Listeners are attached only for ids found in the layout.
        if (visibleImageButton != null) {
            visibleImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    visibleImageButton();
                }
            });
        }
        if (hiddenImageButton != null) {
            hiddenImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    hiddenImageButton();
                }
            });
        }
        if (cameraImageButton != null) {
            cameraImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cameraImageButton();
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
        // Called after all binding; afterViews needs dialogHeaderTextView to be non-null.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ReportPoliceFragment_.FragmentBuilder_, ReportPoliceFragment> {

        @Override
        public ReportPoliceFragment build() {
            // The subclass is instantiated so these lifecycle overrides apply; args is the Bundle
            // gathered by the builder.
            ReportPoliceFragment_ fragment_ = new ReportPoliceFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
