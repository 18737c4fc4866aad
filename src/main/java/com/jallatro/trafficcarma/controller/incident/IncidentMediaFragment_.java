/*
 * Binds IncidentMediaFragment to its layout, resources and services through the AndroidAnnotations
 * runtime. onCreate makes a private OnViewChangedNotifier current, runs init_ to load strings, the
 * thumbnail size and the service instances, and then restores the previous notifier. onCreateView
 * inflates fragment_incident_media unless the parent returns a view. onViewCreated fires the
 * notifier, which calls onViewChanged to find the three MediaButtons and attach their click
 * handlers. onActivityResult sends each request code to its handler, and onDestroyView drops every
 * view reference so the next view is bound fresh.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.PermissionsService_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.incident.MediaButton;
import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentMediaFragment_ extends IncidentMediaFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier current, so the registerOnViewChangedListener call
        // inside init_ registers with it. The earlier notifier is put back afterwards so other
        // objects built later do not register here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView. The cast is unchecked, so a
        // wrong target type fails only where the caller uses the result.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may supply its own view; the default layout is inflated only when it returns
        // null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_incident_media, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these keeps destroyed views from being held by the fragment; onViewChanged
        // binds them again when a new view is created.
        contentView_ = null;
        addPhotoButton = null;
        addVideoButton = null;
        addAudioButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs in onCreate, when the fragment is already attached, so getActivity is non-null
        // here.
        Resources resources_ = getActivity().getResources();
        tempAudioFile = resources_.getString(R.string.file_tempAudio);
        appName = resources_.getString(R.string.app_name);
        storageError = resources_.getString(R.string.toast_storageError);
        // getDimensionPixelSize converts the dimension to whole pixels; this is the side length of
        // every thumbnail.
        mediaSize = resources_.getDimensionPixelSize(R.dimen.incident_media_size);
        toast = ApplicationToast_.getInstance_(getActivity());
        properties = ApplicationProperties_.getInstance_(getActivity());
        permissionsService = PermissionsService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here and not in onCreateView, so the view is already attached to the
        // fragment when lookups run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IncidentMediaFragment_.FragmentBuilder_ builder() {
        return new IncidentMediaFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout gives a null button, which then gets no click listener.
        addPhotoButton = ((MediaButton) hasViews.internalFindViewById(R.id.addPhotoButton));
        addVideoButton = ((MediaButton) hasViews.internalFindViewById(R.id.addVideoButton));
        addAudioButton = ((MediaButton) hasViews.internalFindViewById(R.id.addAudioButton));
        if (addPhotoButton!= null) {
            addPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentMediaFragment_.this.addPhotoButton();
                }
            });
        }
        if (addVideoButton!= null) {
            addVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentMediaFragment_.this.addVideoButton();
                }
            });
        }
        if (addAudioButton!= null) {
            addAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentMediaFragment_.this.addAudioButton();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent class sees every result first. The literal cases match the REQUEST_ constants
        // in IncidentMediaFragment, and unknown codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6: // image picker
                onImagePickerResult(resultCode, data);
                break;
            case 1: // image gallery
                onImageResult(resultCode, data);
                break;
            case 2: // image capture
                OnCameraImageResult(resultCode);
                break;
            case 7: // video picker
                onVideoPickerResult(resultCode, data);
                break;
            case 3: // video gallery
                onVideoResult(resultCode, data);
                break;
            case 4: // video capture
                OnCameraVideoResult(resultCode);
                break;
            case 5: // audio capture
                onAudioResult(resultCode, data);
                break;

            default:
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<IncidentMediaFragment_.FragmentBuilder_, IncidentMediaFragment>
    {


        @Override
        public IncidentMediaFragment build() {
            IncidentMediaFragment_ fragment_ = new IncidentMediaFragment_();
            // args is the Bundle filled through the builder, so any arguments set there reach the
            // new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
