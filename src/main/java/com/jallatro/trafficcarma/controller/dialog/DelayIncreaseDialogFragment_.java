/*
 * Concrete subclass of DelayIncreaseDialogFragment that loads its two HTML strings and inflates
 * the delay layout. It binds the countdown, message and actions views and wires the close,
 * new-route and continue buttons. Registration on a per-instance notifier happens in onCreate.
 * onViewChanged binds the views and then calls afterViews, which fills the text and starts the
 * countdown. onDestroyView releases the views after the superclass has stopped the timer.
 */
package com.jallatro.trafficcarma.controller.dialog;

import android.content.res.Resources;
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

public final class DelayIncreaseDialogFragment_
    extends DelayIncreaseDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier while init_ runs makes its registration land on
        // this instance; the old notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no view before onCreateView or after onDestroyView, so a lookup then gives
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only as a fallback when the superclass gives no view, and it is
        // not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_delay_increase, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass runs first and stops the countdown before the views it writes to are
        // cleared.
        super.onDestroyView();
        contentView_ = null;
        countdown = null;
        message = null;
        actions = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Both string resources are read in onCreate, before the views exist, so that afterViews
        // can format them. This needs the fragment to be attached to an activity.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        messageHtml = resources_.getString(R.string.increased_delay_message);
        actionsHtml = resources_.getString(R.string.increased_delay_actions);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ is already stored, so the notification can bind every view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        countdown = ((ApplicationTextView) hasViews.internalFindViewById(R.id.countdown));
        message = ((ApplicationTextView) hasViews.internalFindViewById(R.id.message));
        actions = ((ApplicationTextView) hasViews.internalFindViewById(R.id.actions));
        View view_closeImageButton = hasViews.internalFindViewById(R.id.closeImageButton);
        View view_newRouteButton = hasViews.internalFindViewById(R.id.newRouteButton);
        View view_continueButton = hasViews.internalFindViewById(R.id.continueButton);
        // A button gets its listener only when the layout contains it.
        if (view_closeImageButton!= null) {
            view_closeImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DelayIncreaseDialogFragment_.this.closeImageButton();
                }
            }
            );
        }
        if (view_newRouteButton!= null) {
            view_newRouteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DelayIncreaseDialogFragment_.this.newRouteButton();
                }
            }
            );
        }
        if (view_continueButton!= null) {
            view_continueButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DelayIncreaseDialogFragment_.this.continueButton();
                }
            }
            );
        }
        // afterViews runs after every field is bound, since it writes to message and actions and
        // starts the countdown.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DelayIncreaseDialogFragment>
    {


        @Override
        public DelayIncreaseDialogFragment build() {
            DelayIncreaseDialogFragment_ fragment_ = new DelayIncreaseDialogFragment_();
            // The builder's args Bundle becomes the new fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
