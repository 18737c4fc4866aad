package com.jalnetec.nb;

import java.util.Enumeration;

/** A prompt to play: the names of its audio files and its playback state (started, played, finished). */
public interface DataObject {
    Enumeration getAudioFileNames();

    boolean isInProgress();

    void start();

    void onAudioPlayed();

    boolean isFinished();
}
