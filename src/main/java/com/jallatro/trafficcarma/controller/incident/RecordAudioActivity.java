/*
 * Records microphone audio to a private file, draws a live amplitude waveform while recording,
 * lets the user play the take back, and returns the waveform image and the duration to the caller.
 * The record/stop and play/pause handlers each switch between two states held in the recording and
 * playing flags. Each creates a MediaRecorder or MediaPlayer on the way in and releases and nulls
 * it on the way out. While recording, a Handler re-posts a sampler every interval milliseconds,
 * and the sampler appends the recorder's amplitude to a list shared with the waveform view.
 * onPause releases whichever media object is live, and doneButton packages the result before
 * finishing.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.ui.WaveformView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordAudioActivity extends ApplicationActivity {

    Logger log = LoggerFactory.getLogger(RecordAudioActivity.class);
    //Record
    MediaRecorder mediaRecorder = null;
    //Play
    MediaPlayer mediaPlayer = null;

    Button recordStopButton;
    Button playPauseButton;
    Button doneButton;
    Chronometer chronometer;
    WaveformView waveformView;

    /**
     * Name of the audio file inside the app's files directory; it must already be set when
     * onCreate runs, because onCreate builds mediaFile from it.
     */
    String tempAudioFile;

    //Other
    String mediaFile = null;
    /**
     * Amplitude samples shared by reference with waveformView; a fresh list is made for each
     * recording so the view starts empty.
     */
    ArrayList<Integer> waveformData = null;
    String recordingLength = null;
    private boolean recording = false;
    private boolean playing = false;
    /**
     * Set only when a recording is stopped through recordStopButton; doneButton returns a result
     * only when it is true.
     */
    private boolean recorded = false;
    private Handler handler = null;
    /**
     * At 100 ms the sampler runs about ten times a second, so a 5 second take yields roughly 51
     * samples, counting the immediate first run.
     */
    private int interval = 100; //record interval in milliseconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaFile = getFilesDir().getPath() + File.pathSeparator + tempAudioFile;
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so the sampler can invalidate the view directly.
        handler = new Handler();
    }

    // Samples the recorder's amplitude into the waveform and reschedules itself
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // getMaxAmplitude reports the peak since its previous call, so each sample covers one
            // interval.
            int amplitude = mediaRecorder.getMaxAmplitude();
            waveformData.add(amplitude);
            waveformView.invalidate();
            // Re-posting itself keeps the loop going until stopRepeatingTask removes the pending
            // post.
            handler.postDelayed(mStatusChecker, interval);
        }
    };

    void startRepeatingTask() {
        // Runs the first sample at once on the calling thread instead of waiting one interval.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        handler.removeCallbacks(mStatusChecker);
    }

    void recordStopButton() {
        // The stop branch removes the sampler before stopping and releasing the recorder, because
        // a pending run would otherwise call getMaxAmplitude after the recorder is nulled.
        if (recording) {
            //STOP
            stopRepeatingTask();
            mediaRecorder.stop();
            chronometer.stop();
            // The chronometer text, such as "00:07", is kept as the take's length; pausing
            // playback restores it and doneButton returns it.
            recordingLength = chronometer.getText().toString();
            waveformView.stopUpdating();
            waveformView.invalidate();
            mediaRecorder.release();
            mediaRecorder = null;
            playPauseButton.setVisibility(View.VISIBLE);
            recording = false;
            recorded = true;
            recordStopButton.setText("RECORD");
        } else {
            // Cleared first so a take that fails to prepare or is cut short by onPause is not
            // reported as recorded.
            recorded = false;
            //RECORD
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs the audio source, then the output format, before the output file
            // and encoder, and all of them before prepare; another order throws
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(mediaFile);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                // On prepare failure the recorder is released and the method returns with
                // recording still false, so the UI stays in its record state.
                log.warn("MediaRecorder error during prepare()");
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            }
            recording = true;
            waveformData = new ArrayList<Integer>();
            waveformView.setWaveformData(waveformData);
            waveformView.startUpdating();
            startRepeatingTask();
            recordStopButton.setText("STOP");
            mediaRecorder.start();
            // Resetting the base makes the chronometer count from zero when recording starts.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
    }

    void playPauseButton() {
        // The pause branch releases the player instead of pausing it, so the next play starts from
        // the beginning; the chronometer goes back to showing the recorded length.
        if (playing) {
            //PAUSE
            chronometer.stop();
            chronometer.setText(recordingLength);
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
            playPauseButton.setText("PLAY");
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(mediaFile);
                mediaPlayer.prepare();
                // When playback ends this listener calls the handler again; playing is still true,
                // so it takes the pause branch and releases the player.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playPauseButton();
                    }
                });
                playing = true;
                playPauseButton.setText("STOP");
                mediaPlayer.start();
                // The base is reset so the chronometer shows elapsed playback time.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
            } catch (IOException e) {
                log.warn("MediaPlayer error during prepare()");
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    void doneButton() {
        //If recording, stop it, and then finish.
        if (recording) {
            //STOP
            recordStopButton();
        }
        // Stopping an active recording above sets recorded, so that take is returned too; with no
        // take, finish runs without setResult and the caller gets the default canceled result.
        if (recorded) {
            Intent returnIntent = new Intent();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect; the bytes travel under
            // "waveformCompressedBitmap" next to the "time" text.
            waveformView.getWaveformBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
            returnIntent.putExtra("waveformCompressedBitmap", stream.toByteArray());
            returnIntent.putExtra("time", recordingLength);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The recorder is released without stop and recorded stays false, so a take interrupted
        // here is not returned by doneButton.
        if (mediaRecorder != null) {
            recording = false;
            stopRepeatingTask();
            chronometer.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            recordStopButton.setText("RECORD");
        }
        // Playback is released the same way, so a later play creates a new player.
        if (mediaPlayer != null) {
            playing = false;
            chronometer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playPauseButton.setText("PLAY");
        }
    }
}
