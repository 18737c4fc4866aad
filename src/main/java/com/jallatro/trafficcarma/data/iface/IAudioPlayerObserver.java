package com.jallatro.trafficcarma.data.iface;

/**
 * Playback events of the audio player, each for the URL played.
 */
public interface IAudioPlayerObserver {
    void onPlaybackStarted(String url);

    void onPlaybackPaused(String url);

    void onPlaybackResumed(String url);

    void onPlaybackFinished(String url, boolean willContinue);

    void onPlaybackFailed(String url);
}
