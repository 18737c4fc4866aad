/*
 * Contract for starting and stopping recording, registering size-limited listeners, and
 * serializing audio per format.
 */
package com.jalnetec.pal.media;

public interface AudioRecorder {

    public AudioFormat getRecordFormat();

    public AudioFormat getPlaybackFormat();

    public void addListener(AudioListener al, int maxRecordSize);

    public void startRecording();

    public void stopRecording();

    public byte [] toBytes(AudioFormat af);
}
