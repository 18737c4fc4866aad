/*
 * Concrete subclass of cameraPickerFragment that supplies its permissions service, inflates the
 * picker layout and connects the gallery and camera buttons to their handlers. init_ runs during
 * onCreate while this fragment's notifier is current, so the registration it makes is fired by
 * onViewCreated, which then triggers onViewChanged. No view references are kept as fields, so
 * onDestroyView only drops the root view.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.PermissionsService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class cameraPickerFragment_
    extends cameraPickerFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the duration of init_ and super.onCreate, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before a view exists or after it is destroyed; the click wiring tolerates this.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The picker layout is inflated only if the superclass supplies no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_camera_picker, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // permissionsService is set here in onCreate, before the buttons are wired, so it is in
        // place by the time galleryButton or cameraButton can run.
        permissionsService = PermissionsService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static cameraPickerFragment_.FragmentBuilder_ builder() {
        return new cameraPickerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups happen first; each button then gets its handler only if the layout contains
        // it.
        View view_gallery = hasViews.internalFindViewById(R.id.galleryButton);
        View view_camera = hasViews.internalFindViewById(R.id.cameraButton);
        if (view_gallery!= null) {
            view_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    galleryButton();
                }
            });
        }
        if (view_camera!= null) {
            view_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cameraButton();
                }
            });
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<cameraPickerFragment_.FragmentBuilder_, cameraPickerFragment>
    {


        @Override
        public cameraPickerFragment build() {
            // Returns the concrete subclass so init_ and the button wiring run; callers still need
            // to set the request type and target fragment on it.
            cameraPickerFragment_ fragment_ = new cameraPickerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
