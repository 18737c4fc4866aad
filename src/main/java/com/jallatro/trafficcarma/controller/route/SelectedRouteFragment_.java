/*
 * Wires SelectedRouteFragment to its layout, resources and services. init_ runs before the
 * parent's onCreate, registers for view binding, and fills ten strings, two colours and seven
 * service references from the host activity. onViewCreated then fires onViewChanged, which assigns
 * the ten route detail views and hooks the audio toggle. onDestroyView drops those views, while
 * the strings, colours and services last as long as the fragment.
 */
package com.jallatro.trafficcarma.controller.route;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.CachedImageService_;
import com.jallatro.trafficcarma.service.IconService_;
import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.service.MyRouteService_;
import com.jallatro.trafficcarma.service.TravelModeService_;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectedRouteFragment_
    extends SelectedRouteFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap lets init_ register this fragment for binding. The old notifier
        // returns once super.onCreate ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView yield null, leaving the view fields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_selected_route only when the parent makes no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_selected_route, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All ten view fields are cleared with the root, so none outlives the destroyed view tree.
        statusView = null;
        titleView = null;
        descriptionView = null;
        distanceView = null;
        delayView = null;
        etaView = null;
        travelTimeView = null;
        iconView = null;
        incidentView = null;
        incidentBadgeView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Resources come from the host activity, so init_ needs the fragment attached, which holds
        // by onCreate.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Ten strings are read once and kept in fields; a fragment created anew reads them again.
        keyRouteTitleTemplate = resources_.getString(R.string.selected_route_key_route_title);
        myRouteTitleTemplate = resources_.getString(R.string.selected_route_my_route_title);
        travelTimeTemplate = resources_.getString(R.string.my_route_details_travel_time);
        delayTemplate = resources_.getString(R.string.my_route_details_delay);
        distanceTemplate = resources_.getString(R.string.selected_route_distance);
        etaTemplate = resources_.getString(R.string.my_route_details_eta);
        delayDefault = resources_.getString(R.string.my_route_details_delay_default);
        descriptionTemplate = resources_.getString(R.string.my_route_details_description);
        offRouteTravelTime = resources_.getString(R.string.selected_route_off_route_travel_time);
        clickForRoutes = resources_.getString(R.string.selected_route_click_for_routes);
        // ContextCompat.getColor resolves each colour resource to an int, using the activity's
        // theme on platforms that support themed colours.
        iconTint = ContextCompat.getColor(getActivity(), R.color.brightBlue);
        offRouteStatus = ContextCompat.getColor(getActivity(), R.color.statusDefault);
        // Seven services are obtained through getInstance_ with the host activity before the
        // parent's onCreate, so they are set before any parent lifecycle code runs.
        audioPlayerService = AudioPlayerService_.getInstance_(getActivity());
        imageService = CachedImageService_.getInstance_(getActivity());
        iconService = IconService_.getInstance_(getActivity());
        myRouteService = MyRouteService_.getInstance_(getActivity());
        keyRoutePairService = KeyRoutePairService_.getInstance_(getActivity());
        routeUtils = RouteUtils_.getInstance_(getActivity());
        travelModeService = TravelModeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectedRouteFragment_.FragmentBuilder_ builder() {
        return new SelectedRouteFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // statusView and incidentView take the generic view type, so no cast applies. The others
        // are cast to their widget classes, which throws if the layout uses another type under
        // that id.
        statusView = hasViews.internalFindViewById(R.id.statusView);
        titleView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.titleView));
        descriptionView = ((TextView) hasViews.internalFindViewById(R.id.descriptionView));
        distanceView = ((TextView) hasViews.internalFindViewById(R.id.distanceView));
        delayView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.delayView));
        etaView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.etaView));
        travelTimeView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.travelTimeView));
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.iconView));
        incidentView = hasViews.internalFindViewById(R.id.incidentView);
        incidentBadgeView = ((TextView) hasViews.internalFindViewById(R.id.incidentBadgeView));
        View view_toggleAudio = hasViews.internalFindViewById(R.id.toggleAudio);
        // Only the audio toggle gets a click handler, and only if the layout contains it.
        if (view_toggleAudio!= null) {
            view_toggleAudio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectedRouteFragment_.this.onToggleAudio();
                }

            });
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectedRouteFragment_.FragmentBuilder_, SelectedRouteFragment>
    {


        @Override
        public SelectedRouteFragment build() {
            // Builds this subclass so the binding above applies, with the builder's arguments
            // attached.
            SelectedRouteFragment_ fragment_ = new SelectedRouteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
