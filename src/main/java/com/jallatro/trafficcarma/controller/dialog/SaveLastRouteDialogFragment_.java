/*
 * Binds SaveLastRouteDialogFragment at runtime. It inflates dialog_save_last_route unless the
 * parent already made a view, finds the two address views and the new-place note, routes the close
 * and ok buttons, then calls init. onCreate registers this object on its own
 * OnViewChangedNotifier, and onViewCreated fires that notifier, so the binding runs once for each
 * view created. onDestroyView drops the bound views, and the nested builder hands out instances of
 * this subclass.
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

public final class SaveLastRouteDialogFragment_
    extends SaveLastRouteDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier and returns the one it replaced, so
        // the registration in init_ lands here. The old notifier is put back right after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no tree, before onCreateView or after onDestroyView, every lookup yields null and
        // the bound fields stay null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins. The layout is inflated only as a fallback, with
        // attachToRoot false.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_save_last_route, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super, so the fragment holds no reference to the destroyed tree until the
        // next onCreateView.
        contentView_ = null;
        startAddressTextView = null;
        endAddressTextView = null;
        newPlaceMessage = null;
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
        startAddressTextView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.startAddressTextView));
        endAddressTextView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.endAddressTextView));
        newPlaceMessage = hasViews.internalFindViewById(R.id.newPlaceMessage);
        // A button missing from the layout is skipped, and its clicks then have no handler.
        View view_closeImageButton = hasViews.internalFindViewById(R.id.closeImageButton);
        if (view_closeImageButton!= null) {
            view_closeImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SaveLastRouteDialogFragment_.this.closeImageButton();
                }
            }
            );
        }
        View view_okButton = hasViews.internalFindViewById(R.id.okButton);
        if (view_okButton!= null) {
            view_okButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SaveLastRouteDialogFragment_.this.okButton();
                }
            }
            );
        }
        // init comes last because it dereferences all three view fields assigned just above.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SaveLastRouteDialogFragment>
    {


        @Override
        public SaveLastRouteDialogFragment build() {
            SaveLastRouteDialogFragment_ fragment_ = new SaveLastRouteDialogFragment_();
            // args carries whatever the builder collected.
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
