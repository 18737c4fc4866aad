/*
 * Wires RecordAudioActivity to its layout through AndroidAnnotations. It loads the temp file name
 * from resources, inflates the layout, binds the buttons, chronometer and waveform view, and sends
 * each button's clicks to the parent handler of the same name. View binding is driven by an
 * OnViewChangedNotifier: every setContentView override fires it, and onViewChanged does the
 * lookups. Static intent factories return an IntentBuilder_ that starts this activity from a
 * context, a platform fragment or a support fragment.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordAudioActivity_ extends RecordAudioActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ runs, so registerOnViewChangedListener
        // attaches this activity to it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must come before super.onCreate, because the parent's onCreate builds mediaFile
        // from tempAudioFile.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating goes through the override below, which fires the notifier and so binds the
        // views.
        setContentView(R.layout.activity_record_audio);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a view of the wrong type fails
        // only where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tempAudioFile = resources_.getString(R.string.file_tempAudio);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies afterwards, so onViewChanged re-binds the fields to
        // the views now on screen.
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

    public static RecordAudioActivity_ .IntentBuilder_ intent(Context context) {
        return new RecordAudioActivity_ .IntentBuilder_(context);
    }

    public static RecordAudioActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RecordAudioActivity_ .IntentBuilder_(fragment);
    }

    public static RecordAudioActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new RecordAudioActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id, and listeners are attached only to
        // views that were found.
        recordStopButton = hasViews.internalFindViewById(R.id.recordStopButton);
        playPauseButton = hasViews.internalFindViewById(R.id.playPauseButton);
        doneButton = hasViews.internalFindViewById(R.id.doneButton);
        chronometer = hasViews.internalFindViewById(R.id.chronometer);
        waveformView = hasViews.internalFindViewById(R.id.waveformView);
        if (recordStopButton!= null) {
            recordStopButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    recordStopButton();
                }

            });
        }
        if (playPauseButton!= null) {
            playPauseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    playPauseButton();
                }

            });
        }
        if (doneButton!= null) {
            doneButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    doneButton();
                }

            });
        }
    }

    /**
     * Builds the launch intent for RecordAudioActivity_ and remembers which kind of caller created
     * it, so a result goes back to that fragment or activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RecordAudioActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RecordAudioActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, since its activity becomes the builder's context.
            super(fragment.getActivity(), RecordAudioActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RecordAudioActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is used first, then a platform fragment, then an Activity
            // context; the support-fragment path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it gets a
                        // plain start and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
