/*
 * Defines the callbacks AudioRecorderService posts for a recording's start, periodic progress,
 * finish and cancel, each carrying the service, recording id and output file.
 */
package com.jallatro.trafficcarma.service.audio;

public interface IAudioRecorderObserver {

    void onAudioRecordingStarted(AudioRecorderService service, String recordingId, String outputFile);
    /**
     * positionMillis is elapsed time, clamped to durationMillis when that is positive.
     * durationMillis is 0 for untimed recordings, and amplitude is 0 once the recorder is gone.
     */
    void onAudioRecordingProgress(AudioRecorderService service, String recordingId, String outputFile, long positionMillis, long durationMillis, int amplitude);
    void onAudioRecordingFinished(AudioRecorderService service, String recordingId, String outputFile);
    void onAudioRecordingCanceled(AudioRecorderService service, String recordingId, String outputFile);

    /**
     * Extending this adapter lets an observer override only the callbacks it needs; the others do
     * nothing.
     */
    abstract class SimpleAudioRecorderObserver implements IAudioRecorderObserver {
        @Override public void onAudioRecordingStarted(AudioRecorderService service, String recordingId, String outputFile) {}
        @Override public void onAudioRecordingProgress(AudioRecorderService service, String recordingId, String outputFile, long positionMillis, long durationMillis, int amplitude) {}
        @Override public void onAudioRecordingFinished(AudioRecorderService service, String recordingId, String outputFile) {}
        @Override public void onAudioRecordingCanceled(AudioRecorderService service, String recordingId, String outputFile) {}
    }

}
