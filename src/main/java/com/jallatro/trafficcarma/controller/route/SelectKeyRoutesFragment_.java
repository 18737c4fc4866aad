/*
 * Wires SelectKeyRoutesFragment to its layout and services. init_ injects the spinner, properties,
 * market, key-route and toast objects before the parent's onCreate, and registers for view
 * binding. onViewCreated then triggers onViewChanged, which finds marketText and
 * keyRoutesGridView, hooks the continue button and grid item taps, and finally calls afterViews.
 * The nested builder yields instances of this subclass so the wiring applies.
 */
package com.jallatro.trafficcarma.controller.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.route.TwoColorTextView;
import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectKeyRoutesFragment_
    extends SelectKeyRoutesFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ needs this fragment's notifier installed. The previous notifier is
        // restored so the swap does not outlive this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_select_key_routes is inflated only if the parent's onCreateView returned null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_select_key_routes, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Both view fields are nulled along with the root so no destroyed view is held. The
        // services set in init_ stay for the fragment's lifetime.
        marketText = null;
        keyRoutesGridView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service comes from its getInstance_ with the host activity, which is attached by
        // onCreate.
        activitySpinner = ActivitySpinner_.getInstance_(getActivity());
        properties = ApplicationProperties_.getInstance_(getActivity());
        marketService = MarketService_.getInstance_(getActivity());
        keyRoutePairService = KeyRoutePairService_.getInstance_(getActivity());
        toast = ApplicationToast_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectKeyRoutesFragment_.FragmentBuilder_ builder() {
        return new SelectKeyRoutesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        marketText = ((TwoColorTextView) hasViews.internalFindViewById(R.id.marketText));
        keyRoutesGridView = ((GridView) hasViews.internalFindViewById(R.id.keyRoutesGridView));
        View view_continueButton = hasViews.internalFindViewById(R.id.continueButton);
        if (view_continueButton!= null) {
            view_continueButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectKeyRoutesFragment_.this.continueButton();
                }
            }
            );
        }
        // The listener is set only when the grid exists; otherwise item taps do nothing.
        if (keyRoutesGridView!= null) {
            keyRoutesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the tapped position is forwarded; the parent, view and row id are
                    // dropped.
                    SelectKeyRoutesFragment_.this.itemClicked(position);
                }
            }
            );
        }
        // afterViews runs after both fields and both listeners are set, once for each view
        // creation.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectKeyRoutesFragment_.FragmentBuilder_, SelectKeyRoutesFragment>
    {


        @Override
        public SelectKeyRoutesFragment build() {
            SelectKeyRoutesFragment_ fragment_ = new SelectKeyRoutesFragment_();
            fragment_.setArguments(args);
            // Returns the subclass carrying the builder's arguments.
            return fragment_;
        }

    }
}
