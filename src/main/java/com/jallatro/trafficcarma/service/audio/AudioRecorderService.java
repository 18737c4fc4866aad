/*
 * Records microphone audio to an MPEG-4/AAC file with one MediaRecorder at a time and reports each
 * recording's start, progress, finish or cancel to registered observers. Starting configures and
 * starts the recorder, then schedules a repeating progress task and, when a duration is given, a
 * delayed stop. Stopping or cancelling releases the recorder, clears both scheduled tasks and
 * notifies observers. Observer callbacks are posted to a Handler, so they run on the thread whose
 * Looper the Handlers were created on. A non-null recorder field is what marks a recording as
 * active.
 */
package com.jallatro.trafficcarma.service.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;

import com.jallatro.trafficcarma.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioRecorderService {

    private static final Logger log = LoggerFactory.getLogger(AudioRecorderService.class);

    /**
     * Insertion-ordered and duplicate-free, so observers are notified in the order they were first
     * added; every access holds this set's monitor.
     */
    private final Set<IAudioRecorderObserver> observers = new LinkedHashSet<IAudioRecorderObserver>();

    /**
     * Each Handler binds to the Looper of the thread that constructs this object. Separate
     * Handlers let stop and cancel clear the progress and timed-stop tasks without dropping
     * pending observer notifications.
     */
    private final Handler dispatchHandler = new Handler();
    private final Handler progressHandler = new Handler();
    private final Handler recordingHandler = new Handler();

    private MediaRecorder mediaRecorder;

    private String recordingId;
    private String outputFile;
    private long durationMillis;
    private long startMillis;

    public void addObserver(IAudioRecorderObserver observer) {
        if (observer != null) {
            synchronized (observers) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(IAudioRecorderObserver observer) {
        if (observer != null) {
            synchronized (observers) {
                observers.remove(observer);
            }
        }
    }

    private void dispatchAudioRecordingStarted() {
        dispatchHandler.post(new Runnable() {
            public void run() {
                synchronized (observers) {
                    for (IAudioRecorderObserver observer : observers) {
                        observer.onAudioRecordingStarted(AudioRecorderService.this, recordingId, outputFile);
                    }
                }
            }
        });
    }

    private void dispatchAudioRecordingProgress() {
        dispatchHandler.post(new Runnable() {
            public void run() {
                // The recorder may already be released when this task runs, so amplitude falls
                // back to 0. getMaxAmplitude reports the peak since its previous call.
                int amplitude = mediaRecorder != null ? mediaRecorder.getMaxAmplitude() : 0;
                long positionMillis = System.currentTimeMillis() - startMillis;
                // With a duration, the position is clamped to it: duration 5000 and 5003 ms
                // elapsed gives 5000. With duration 0, the raw elapsed time is passed.
                final long finalPositionMillis = durationMillis > 0 ? Math.min(positionMillis, durationMillis) : positionMillis;
                synchronized (observers) {
                    for (IAudioRecorderObserver observer : observers) {
                        observer.onAudioRecordingProgress(AudioRecorderService.this, recordingId, outputFile, finalPositionMillis, durationMillis, amplitude);
                    }
                }
            }
        });
    }

    private void dispatchAudioRecordingFinished() {
        dispatchHandler.post(new Runnable() {
            public void run() {
                synchronized (observers) {
                    // Iterating over a copy lets an observer remove itself inside the callback
                    // without the live set changing under the loop.
                    for (IAudioRecorderObserver observer : new ArrayList<IAudioRecorderObserver>(observers)) {
                        observer.onAudioRecordingFinished(AudioRecorderService.this, recordingId, outputFile);
                    }
                }
            }
        });
    }

    private void dispatchAudioRecordingCanceled() {
        dispatchHandler.post(new Runnable() {
            public void run() {
                synchronized (observers) {
                    for (IAudioRecorderObserver observer : new ArrayList<IAudioRecorderObserver>(observers)) {
                        observer.onAudioRecordingCanceled(AudioRecorderService.this, recordingId, outputFile);
                    }
                }
            }
        });
    }

    public synchronized boolean isRecording() {
        return isRecording(recordingId);
    }

    public synchronized boolean isRecording(String recordingId) {
        // A recording counts as active only while the recorder exists and the given id matches the
        // current one under StringUtils.equals.
        return mediaRecorder != null && StringUtils.equals(recordingId, this.recordingId);
    }

    public synchronized boolean startRecording(String outputFile) {
        return startRecording(outputFile, 0);
    }

    public synchronized boolean startRecording(String outputFile, long durationMillis) {
        return startRecording(outputFile, null, durationMillis);
    }

    public synchronized boolean startRecording(String outputFile, String recordingId) {
        return startRecording(outputFile, recordingId, 0);
    }

    public synchronized boolean startRecording(final String outputFile, final String recordingId, final long durationMillis) {
        // Returns false without touching the recorder when a recording is already active or the
        // path is empty.
        if (!isRecording() && !TextUtils.isEmpty(outputFile)) {
            this.recordingId = recordingId;
            this.outputFile = outputFile;
            this.durationMillis = durationMillis;

            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs the source set before the format, and the format set before the
            // output file and encoder.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputFile);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                startMillis = System.currentTimeMillis();
                dispatchAudioRecordingStarted();

                // The delayed stop captures this recording's id, so it only stops a recording with
                // that id.
                if (durationMillis > 0) {
                    recordingHandler.postDelayed(new Runnable() {
                        public void run() {
                            stopRecording(recordingId);
                        }
                    }, durationMillis);
                }

                // reposts itself to keep dispatching progress until the recording ends
                progressHandler.postDelayed(new Runnable() {
                    public void run() {
                        dispatchAudioRecordingProgress();
                        progressHandler.postDelayed(this, 1L);
                    }
                }, 1L);

            } catch (IOException e) {
                // If prepare throws, the recorder is released and cleared so isRecording stays
                // false. The id, file and duration fields keep the values just set.
                log.error(e.getMessage());
                mediaRecorder.release();
                mediaRecorder = null;
                return false;
            }

            return true;
        }

        return false;
    }

    public synchronized boolean stopRecording() {
        return stopRecording(recordingId);
    }

    public synchronized boolean stopRecording(String recordingId) {
        // Returns false unless the given id is the active recording.
        if (isRecording(recordingId)) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;

            // The progress loop and any pending timed stop are cleared here.
            progressHandler.removeCallbacksAndMessages(null);
            // Clearing the timed-stop Handler keeps a pending duration stop from firing after this
            // manual stop.
            recordingHandler.removeCallbacksAndMessages(null);
            dispatchAudioRecordingFinished();

            return true;
        }

        return false;
    }

    public synchronized boolean cancel() {
        return cancel(recordingId);
    }

    public synchronized boolean cancel(String recordingId) {
        // Same teardown as stopRecording, but observers receive a cancel instead of a finish.
        if (isRecording(recordingId)) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;

            progressHandler.removeCallbacksAndMessages(null);
            recordingHandler.removeCallbacksAndMessages(null);
            dispatchAudioRecordingCanceled();

            return true;
        }

        return false;
    }

    public boolean cancelAny(String... recordingIds) {
        // Returns at the first id that cancels the active recording. Since only one recording
        // exists at a time, at most one cancel can succeed.
        for (String recordingId : recordingIds) {
            if (cancel(recordingId)) return true;
        }

        return false;
    }

}
