/*
 * Concrete subclass of ConfirmationDialogFragment that inflates the confirmation layout, binds the
 * title and message views and wires the close, yes and no buttons. It registers on its own
 * notifier during onCreate. After the view is created, onViewChanged binds the fields and finally
 * calls init(), so stored title and message reach the views. onDestroyView releases the view
 * references, and builder() creates instances with their arguments.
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

public final class ConfirmationDialogFragment_
    extends ConfirmationDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced only while init_ registers, so this fragment's listener
        // goes onto its own notifier; the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No view exists outside onCreateView..onDestroyView, so a lookup then returns null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fallback inflation happens only when the superclass returns no view, and it does not
        // attach to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_confirmation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the bound views lets the destroyed view tree be freed; onViewChanged binds
        // fresh ones next time.
        messageTextView = null;
        titleTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ is set by now, so the notification can bind every view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        messageTextView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.messageTextView));
        titleTextView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.titleTextView));
        View view_closeImageButton = hasViews.internalFindViewById(R.id.closeImageButton);
        View view_yesButton = hasViews.internalFindViewById(R.id.yesButton);
        View view_noButton = hasViews.internalFindViewById(R.id.noButton);
        // Each button gets a click listener only if the layout contains it.
        if (view_closeImageButton!= null) {
            view_closeImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmationDialogFragment_.this.closeImageButton();
                }
            }
            );
        }
        if (view_yesButton!= null) {
            view_yesButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmationDialogFragment_.this.yesButton();
                }
            }
            );
        }
        if (view_noButton!= null) {
            view_noButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmationDialogFragment_.this.noButton();
                }
            }
            );
        }
        // init() runs last, after messageTextView and titleTextView are bound, so values stored
        // earlier by setMessage and setTitle reach non-null views.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ConfirmationDialogFragment>
    {


        @Override
        public ConfirmationDialogFragment build() {
            ConfirmationDialogFragment_ fragment_ = new ConfirmationDialogFragment_();
            // The builder's collected args Bundle becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
