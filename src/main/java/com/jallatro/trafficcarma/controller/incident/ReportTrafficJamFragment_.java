/*
 * Concrete subclass of ReportTrafficJamFragment that loads the fragment's resources and services,
 * inflates its layout, binds its views and click handlers, and offers a builder. During onCreate,
 * init_ reads strings, drawables and singleton services into the inherited fields and registers
 * this fragment with its own OnViewChangedNotifier. Once the view exists, onViewCreated fires that
 * notifier, so onViewChanged looks up the header and the two pickers, hooks up the close and
 * submit buttons, and then calls afterViews. onDestroyView clears the view references so they are
 * looked up again for the next view.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ReportTrafficJamFragment_
    extends ReportTrafficJamFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the registration inside init_ attaches to it;
        // the previous notifier is restored afterwards so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no view before onCreateView or after onDestroyView, so lookups return null and
        // the callers' null checks skip the wiring.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; the traffic-jam layout is inflated only
        // when the superclass returns none, unattached so the fragment system can add it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_report_traffic_jam, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the destroyed view hierarchy from being held while the
        // fragment lives on; onViewChanged fills them again for a new view.
        contentView_ = null;
        dialogHeaderTextView = null;
        directionPicker = null;
        trafficSpeedPicker = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, since getActivity() supplies both the resources and the
        // context for the service singletons.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        incidentSuccess = resources_.getString(R.string.toast_incidentSuccess);
        noLocationError = resources_.getString(R.string.toast_noLocationError);
        reportTrafficJamHeader = resources_.getString(R.string.label_reportTrafficJam);
        trafficJamIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_traffic);
        directionUnselectedBackground = ContextCompat.getDrawable(getActivity(), R.drawable.button_direction_unselected);
        activitySpinner = ActivitySpinner_.getInstance_(getActivity());
        toast = ApplicationToast_.getInstance_(getActivity());
        marketService = MarketService_.getInstance_(getActivity());
        service = IncidentService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View binding runs only after the superclass has finished, when contentView_ is already
        // set, so the lookups succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportTrafficJamFragment_.FragmentBuilder_ builder() {
        return new ReportTrafficJamFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogHeaderTextView = hasViews.internalFindViewById(R.id.dialogHeaderTextView);
        directionPicker = hasViews.internalFindViewById(R.id.directionPicker);
        trafficSpeedPicker = hasViews.internalFindViewById(R.id.trafficSpeedPicker);
        View view_close = hasViews.internalFindViewById(R.id.closeImageButton);
        // A layout without the close button simply gets no handler instead of failing.
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeImageButton();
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
        // Called last so the header view is already bound when afterViews writes to it.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReportTrafficJamFragment_.FragmentBuilder_, ReportTrafficJamFragment>
    {


        @Override
        public ReportTrafficJamFragment build() {
            // Returns the concrete subclass, not the base class, so the resource loading and view
            // binding above take effect; args carries whatever the builder collected.
            ReportTrafficJamFragment_ fragment_ = new ReportTrafficJamFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
