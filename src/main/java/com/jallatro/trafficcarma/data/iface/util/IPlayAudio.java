package com.jallatro.trafficcarma.data.iface.util;

/**
 * Callers pass the text to be spoken, not an audio URL.
 */
public interface IPlayAudio {

    /**
     * Plays the audio report for the given text.
     *
     * @param ttsText Audio text transcript
     */
    void playAudioReport(String ttsText);
}
