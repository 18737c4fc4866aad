/*
 * Concrete subclass of SwitchingMarketDialogFragment that inflates dialog_switching_market and
 * binds marketTextView through the AndroidAnnotations view-change notifier. onCreate registers
 * this fragment as a listener on its own notifier, and onCreateView keeps the root view.
 * onViewCreated then fires the notifier, which calls onViewChanged to look up the text view and
 * run afterViews. onDestroyView drops both view references, and FragmentBuilder_ creates instances
 * with the builder's arguments attached.
 */
package com.jallatro.trafficcarma.controller.dialog;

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

public final class SwitchingMarketDialogFragment_
    extends SwitchingMarketDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration done in init_ land on it;
        // the previous notifier is put back afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so a lookup made at those times
     * finds no view.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass supplies no view of its own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_switching_market, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With marketTextView null, setMarket only stores its value, and leaves the destroyed view
        // alone, until the next onViewChanged binds a new view.
        contentView_ = null;
        marketTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after contentView_ has been assigned, so the onViewChanged it triggers can find
        // marketTextView through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * 
     * {@link FragmentBuilder_} for {@link SwitchingMarketDialogFragment_}.
     */
    public static SwitchingMarketDialogFragment_.FragmentBuilder_ builder() {
        return new SwitchingMarketDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        marketTextView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.marketTextView));
        afterViews();
    }

    /**
     * 
     * {@link FragmentBuilder} for {@link SwitchingMarketDialogFragment_}.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SwitchingMarketDialogFragment>
    {


        /**
         * Builds the concrete subclass so that the view binding above applies, and attaches the
         * arguments the builder collected.
         */
        @Override
        public SwitchingMarketDialogFragment build() {
            SwitchingMarketDialogFragment_ fragment_ = new SwitchingMarketDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
