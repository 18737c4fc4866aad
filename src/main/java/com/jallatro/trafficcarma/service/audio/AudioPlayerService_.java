/*
 * Supplies the shared service instance. On the first call, getInstance_ creates it from the
 * application context, and init_ fills the injected fields before calling afterInject. Observer
 * removal and every playback notification are handed to UiThreadExecutor, so they run on the UI
 * thread.
 */
package com.jallatro.trafficcarma.service.audio;

import android.content.Context;
import android.media.AudioManager;

import com.jallatro.trafficcarma.data.iface.IAudioPlayerObserver;
import com.jallatro.trafficcarma.service.DiagnosticService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AudioPlayerService_
    extends AudioPlayerService
{

    private Context context_;
    private static AudioPlayerService_ instance_;

    private AudioPlayerService_(Context context) {
        context_ = context;
    }

    public static AudioPlayerService_ getInstance_(Context context) {
        // Only the first call creates the instance; later calls ignore their context and return
        // the same object.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AudioPlayerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The fields must be filled before afterInject, which reads applicationContext to build
        // the player and TTS engine.
        audioManager = ((AudioManager) context_.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        diagnosticService = DiagnosticService_.getInstance_(context_);
        applicationContext = context_;
        afterInject();
    }

    @Override
    public void removeObserver(final IAudioPlayerObserver observer) {
        // Removal is handed to the UI thread like the notifications, rather than done on the
        // caller's thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AudioPlayerService_.super.removeObserver(observer);
            }
        }, 0);
    }

    @Override
    protected void onPlaybackStarted() {
        // The superclass reads url and the queue only when this task runs, so observers see the
        // state at that moment, not at the time of the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AudioPlayerService_.super.onPlaybackStarted();
            }
        }, 0);
    }

    @Override
    protected void onPlaybackPaused() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AudioPlayerService_.super.onPlaybackPaused();
            }
        }, 0);
    }

    @Override
    protected void onPlaybackResumed() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AudioPlayerService_.super.onPlaybackResumed();
            }
        }, 0);
    }

    @Override
    protected void onPlaybackFinished() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AudioPlayerService_.super.onPlaybackFinished();
            }
        }, 0);
    }

    @Override
    protected void onPlaybackFailed() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AudioPlayerService_.super.onPlaybackFailed();
            }
        }, 0);
    }

}
