/*
 * Binds ReportAccidentFragment to its layout and its dependencies through AndroidAnnotations.
 * onCreate loads strings, drawables and shared service instances into inherited fields, and
 * onCreateView inflates the layout. onViewCreated fires the notifier, whose onViewChanged looks up
 * the views, attaches click listeners that call the parent's handlers, and finally calls
 * afterViews. onDestroyView drops the view references, and FragmentBuilder_ creates instances with
 * their arguments attached.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class ReportAccidentFragment_ extends ReportAccidentFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in while init_ runs so it is registered as the
        // listener, and the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so lookups outside that window
        // find nothing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent's onCreateView is kept; the accident layout is inflated
        // only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_report_accident, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root and child views are dropped so the fragment holds no destroyed hierarchy; the
        // next onViewCreated binds them again.
        contentView_ = null;
        dialogHeaderTextView = null;
        shoulderImageButton = null;
        laneImageButton = null;
        allImageButton = null;
        directionPicker = null;
        trafficSpeedPicker = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds in onCreate because the fragment is
        // already attached.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        incidentSuccess = resources_.getString(R.string.toast_incidentSuccess);
        noLocationError = resources_.getString(R.string.toast_noLocationError);
        reportAccidentHeader = resources_.getString(R.string.label_reportAccident);
        noLaneError = resources_.getString(R.string.toast_noLaneError);
        accidentIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_accident);
        shoulderUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.shoulder_unselected);
        shoulderSelected = ContextCompat.getDrawable(getActivity(), R.drawable.shoulder_selected);
        laneUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.lane_unselected);
        laneSelected = ContextCompat.getDrawable(getActivity(), R.drawable.lane_selected);
        allUnselected = ContextCompat.getDrawable(getActivity(), R.drawable.all_unselected);
        allSelected = ContextCompat.getDrawable(getActivity(), R.drawable.all_selected);
        // Shared helpers and services come from each class's getInstance_ with the activity as
        // context; these and the incidentSuccess and noLocationError strings are inherited fields.
        activitySpinner = ActivitySpinner_.getInstance_(getActivity());
        toast = ApplicationToast_.getInstance_(getActivity());
        marketService = MarketService_.getInstance_(getActivity());
        service = IncidentService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means contentView_ is already set, so the lookups in
        // onViewChanged can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogHeaderTextView = hasViews.internalFindViewById(R.id.dialogHeaderTextView);
        shoulderImageButton = hasViews.internalFindViewById(R.id.shoulderImageButton);
        laneImageButton = hasViews.internalFindViewById(R.id.laneImageButton);
        allImageButton = hasViews.internalFindViewById(R.id.allImageButton);
        directionPicker = hasViews.internalFindViewById(R.id.directionPicker);
        trafficSpeedPicker = hasViews.internalFindViewById(R.id.trafficSpeedPicker);
        // The close and submit buttons are looked up only to wire their clicks, so they stay local
        // instead of becoming fields.
        View view_closeImageButton = hasViews.internalFindViewById(R.id.closeImageButton);
        View view_submitButton = hasViews.internalFindViewById(R.id.submitButton);
        if (view_closeImageButton!= null) {
            view_closeImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    closeImageButton();
                }

            });
        }
        if (shoulderImageButton!= null) {
            shoulderImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    shoulderImageButton();
                }

            });
        }
        if (laneImageButton!= null) {
            laneImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    laneImageButton();
                }

            });
        }
        if (allImageButton!= null) {
            allImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    allImageButton();
                }

            });
        }
        if (view_submitButton!= null) {
            view_submitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    submitButton();
                }

            });
        }
        // afterViews runs last, after every field is bound, because it uses dialogHeaderTextView.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReportAccidentFragment_.FragmentBuilder_, ReportAccidentFragment>
    {


        @Override
        public ReportAccidentFragment build() {
            // Creates the subclass so the bindings above take effect, and gives it the arguments
            // collected by the builder.
            ReportAccidentFragment_ fragment_ = new ReportAccidentFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
