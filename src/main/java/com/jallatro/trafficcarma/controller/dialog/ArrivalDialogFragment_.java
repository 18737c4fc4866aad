/*
 * Concrete subclass of ArrivalDialogFragment that inflates the arrival layout, finds the annotated
 * views and wires the four buttons to their handler methods. In onCreate it registers itself on a
 * per-instance notifier. When onViewCreated fires, that notifier calls onViewChanged, which binds
 * the fields through internalFindViewById. onDestroyView drops all view references so they are
 * bound again with the next view. Instances come from builder(), which returns this subclass typed
 * as the base class.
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

public final class ArrivalDialogFragment_
    extends ArrivalDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own while init_ registers, then the
        // previous one is restored. This makes registration land on this fragment's notifier
        // rather than whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Before onCreateView and after onDestroyView there is no view, so lookups return null
            // and onViewChanged skips the missing views.
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the superclass returns no view. It is not attached
        // to the container; the dialog places it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_arrival, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the bound fields lets the old view tree be released. They are filled again on
        // the next onViewChanged.
        placeTextView = null;
        newPlaceMessage = null;
        saveRouteMessage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super means contentView_ is already set, so every lookup in
        // onViewChanged can find its target.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        placeTextView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.placeTextView));
        newPlaceMessage = ((ViewGroup) hasViews.internalFindViewById(R.id.newPlaceMessage));
        saveRouteMessage = ((ViewGroup) hasViews.internalFindViewById(R.id.saveRouteMessage));
        View view_closeImageButton = hasViews.internalFindViewById(R.id.closeImageButton);
        View view_okButton = hasViews.internalFindViewById(R.id.okButton);
        View view_noThanksButton = hasViews.internalFindViewById(R.id.noThanksButton);
        View view_saveRouteButton = hasViews.internalFindViewById(R.id.saveRouteButton);
        // A listener is attached only when the layout contains that button; without the button
        // there is simply no handler.
        if (view_closeImageButton!= null) {
            view_closeImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ArrivalDialogFragment_.this.closeImageButton();
                }
            }
            );
        }
        if (view_okButton!= null) {
            view_okButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ArrivalDialogFragment_.this.okButton();
                }
            }
            );
        }
        if (view_noThanksButton!= null) {
            view_noThanksButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ArrivalDialogFragment_.this.noThanksButton();
                }
            }
            );
        }
        if (view_saveRouteButton!= null) {
            view_saveRouteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ArrivalDialogFragment_.this.saveRouteButton();
                }
            }
            );
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ArrivalDialogFragment>
    {


        @Override
        public ArrivalDialogFragment build() {
            ArrivalDialogFragment_ fragment_ = new ArrivalDialogFragment_();
            // args is the Bundle the builder collected, and it becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
