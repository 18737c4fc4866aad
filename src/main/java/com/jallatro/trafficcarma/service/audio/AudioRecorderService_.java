/*
 * Provides one shared AudioRecorderService instance, created lazily on first request and holding
 * the application context.
 */
package com.jallatro.trafficcarma.service.audio;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AudioRecorderService_
    extends AudioRecorderService
{

    private Context context_;
    private static AudioRecorderService_ instance_;

    private AudioRecorderService_(Context context) {
        context_ = context;
    }

    private void init_() {
    }

    public static AudioRecorderService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The AndroidAnnotations view-change notifier is set to null while the instance is
            // built and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AudioRecorderService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

}
