/*
 * Wires the views of OffRouteFragment. It inflates fragment_off_route when the superclass returns
 * no view, looks up locationNameTextView and the three buttons once the view exists, and attaches
 * click listeners that call navigate, offRoute and newRoute before calling afterViews. In onCreate
 * the fragment registers as a listener on its own notifier, onCreateView keeps the root view,
 * onViewCreated fires the notifier, and onViewChanged does the binding. View references are
 * dropped in onDestroyView, so lookups return null until the next view exists.
 */
package com.jallatro.trafficcarma.controller.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ApplicationTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OffRouteFragment_
    extends OffRouteFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment with whichever notifier is current, so this fragment's
        // notifier is made current for that call and the previous one restored afterwards; without
        // the swap, onViewChanged would not be reached through onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private View contentView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView return null instead of throwing, and
        // the click wiring below treats null as a missing view.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence, and the layout is inflated only when
        // it returns none. attachToRoot is false because the fragment manager adds the returned
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_off_route, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so that setLocationName only stores the name while no view exists, instead of
        // writing to a detached view.
        locationNameTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        locationNameTextView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.locationNameTextView));
        {
            View view_navigate = hasViews.internalFindViewById(R.id.navigate);
            View view_offRoute = hasViews.internalFindViewById(R.id.offRoute);
            View view_newRoute = hasViews.internalFindViewById(R.id.newRoute);
            // Each button is optional; an id missing from the layout simply gets no listener.
            if (view_navigate!= null) {
                view_navigate.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OffRouteFragment_.this.navigate();
                    }

                });
            }
            if (view_offRoute!= null) {
                view_offRoute.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OffRouteFragment_.this.offRoute();
                    }

                });
            }
            if (view_newRoute!= null) {
                view_newRoute.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OffRouteFragment_.this.newRoute();
                    }

                });
            }
        }
        // Runs last, so locationNameTextView is already assigned, or null if the layout lacks it,
        // when afterViews sets the text.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, OffRouteFragment>
    {


        @Override
        public OffRouteFragment build() {
            // Builds this subclass rather than OffRouteFragment so the view wiring above applies,
            // and hands over the arguments collected by the builder.
            OffRouteFragment_ fragment_ = new OffRouteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
