/*
 * Supplies IncidentDialogFragment's dependencies and view wiring. onCreate loads the message
 * strings and service instances, registers this fragment with its own view notifier, then runs the
 * base onCreate. Once the view exists, onViewCreated fires the notifier so onViewChanged can
 * attach the close button handler. contentView_ holds the root view between onCreateView and
 * onDestroyView for view lookups, and FragmentBuilder_ creates instances of this subclass with
 * arguments.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentDialogFragment_ extends IncidentDialogFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds to whichever notifier is current, so this
        // fragment's notifier is swapped in first and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups outside that window
        // find nothing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is non-null here because onCreate runs while the fragment is attached.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        incidentSuccess = resources_.getString(R.string.toast_incidentSuccess);
        noLocationError = resources_.getString(R.string.toast_noLocationError);
        activitySpinner = ActivitySpinner_.getInstance_(getActivity());
        toast = ApplicationToast_.getInstance_(getActivity());
        marketService = MarketService_.getInstance_(getActivity());
        service = IncidentService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view is stored in contentView_, so onViewChanged can find the close
        // button.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IncidentDialogFragment_.FragmentBuilder_ builder() {
        return new IncidentDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_closeImageButton = hasViews.internalFindViewById(R.id.closeImageButton);
        // A layout without closeImageButton simply gets no close handler.
        if (view_closeImageButton != null) {
            view_closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentDialogFragment_.this.closeImageButton();
                }
            });
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, IncidentDialogFragment> {

        @Override
        public IncidentDialogFragment build() {
            // Building the subclass rather than the base class is what makes the injection above
            // run.
            IncidentDialogFragment_ fragment_ = new IncidentDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
