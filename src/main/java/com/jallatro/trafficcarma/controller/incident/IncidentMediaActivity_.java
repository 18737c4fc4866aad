/*
 * Wires IncidentMediaActivity to its resources, services and layout. onCreate swaps in this
 * activity's view notifier, loads strings, the system audio service, service instances and the
 * incidentID extra, runs the base onCreate, restores the previous notifier and then inflates
 * activity_mediaplayer. Every setContentView overload fires the notifier, whose onViewChanged
 * binds the views and buttons and calls afterViews. IntentBuilder_ builds the launching intent
 * carrying incidentID, and initialViewUpdate is rerouted onto the main thread.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.CachedFileService_;
import com.jallatro.trafficcarma.service.CachedImageService_;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentMediaActivity_ extends IncidentMediaActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Key of the int extra written by IntentBuilder_.incidentID and read by injectExtras_.
     */
    public static final String INCIDENT_ID_EXTRA = "incidentID";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered in init_ attach to whichever notifier is current, so this
        // activity's own notifier is swapped in first and the previous one restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means the view callbacks, and with them afterViews, run
        // once dependencies and incidentID are already set.
        setContentView(R.layout.activity_mediaplayer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks up ids in the activity's content view, so it finds nothing before setContentView.
        return (T) findViewById(id);
    }

    /**
     * Runs before super.onCreate, so resource strings and services are ready before any base
     * lifecycle code.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        incidentCountString = resources_.getString(R.string.label_popup_count);
        submittedByString = resources_.getString(R.string.label_submitted_by_2);
        // userAgent and applicationId are read from the same string resource.
        userAgent = resources_.getString(R.string.applicationId);
        mediaError = resources_.getString(R.string.error_play_media);
        shareIncident = resources_.getString(R.string.label_share_incident);
        applicationId = resources_.getString(R.string.applicationId);
        audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        cachedImageService = CachedImageService_.getInstance_(this);
        cachedFileService = CachedFileService_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        spinner = ActivitySpinner_.getInstance_(this);
        playerService = AudioPlayerService_.getInstance_(this);
        incidentService = IncidentService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call rebinds the views and runs afterViews again, which starts another incident
        // load.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IncidentMediaActivity_.IntentBuilder_ intent(Context context) {
        return new IncidentMediaActivity_.IntentBuilder_(context);
    }

    public static IncidentMediaActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IncidentMediaActivity_.IntentBuilder_(fragment);
    }

    public static IncidentMediaActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IncidentMediaActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        bottomNav = hasViews.internalFindViewById(R.id.bottomNav);
        mediaCountTextView = ((TextView) hasViews.internalFindViewById(R.id.mediaCountTextView));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        audioPlayerView = ((PlayerControlView) hasViews.internalFindViewById(R.id.audioPlayerView));
        videoPlayerView = ((PlayerView) hasViews.internalFindViewById(R.id.videoPlayerView));
        submittedByTextView = ((TextView) hasViews.internalFindViewById(R.id.submittedByTextView));
        View view_forwardButton = hasViews.internalFindViewById(R.id.forwardButton);
        View view_backButton = hasViews.internalFindViewById(R.id.backButton);
        if (view_forwardButton != null) {
            view_forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentMediaActivity_.this.forwardButton();
                }
            });
        }
        if (view_backButton != null) {
            view_backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentMediaActivity_.this.backButton();
                }
            });
        }
        // afterViews runs only after every field above is bound, since it uses the toolbar and
        // later the media views.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras or no incidentID key the field keeps its default of 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(INCIDENT_ID_EXTRA)) {
                incidentID = (extras_.getInt(INCIDENT_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates incidentID, but nothing here reloads the incident.
        injectExtras_();
    }

    @Override
    protected void initialViewUpdate() {
        // The base view update is queued on the main thread with no delay, so views are touched
        // there whichever thread delivered the loaded incident.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IncidentMediaActivity_.super.initialViewUpdate();
            }
        }, 0);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IncidentMediaActivity_.IntentBuilder_> {

        /**
         * At most one of these is set, depending on the constructor used; startForResult checks
         * them in order.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IncidentMediaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), IncidentMediaActivity_.class);
            fragment_ = fragment;
        }

        /**
         * Both fragment constructors take the context from the fragment's activity, so the
         * fragment must be attached.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), IncidentMediaActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launches through the support fragment first, then the platform fragment, then an
            // Activity context; any other context starts the activity without a result, so
            // requestCode is dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id under INCIDENT_ID_EXTRA and returns this builder for chaining.
         */
        public IncidentMediaActivity_.IntentBuilder_ incidentID(int incidentID) {
            return super.extra(INCIDENT_ID_EXTRA, incidentID);
        }
    }
}
