package evridor.sdk;

import android.media.AmrInputStream;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jalnetec.pal.media.AudioChunk;
import com.jalnetec.pal.media.AudioException;
import com.jalnetec.pal.media.AudioFormat;
import com.jalnetec.pal.media.AudioListener;
import com.jalnetec.pal.media.AudioRecorder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Records 8 kHz mono 16-bit PCM on a background thread and passes each raw chunk, plus an
 * AMR-encoded copy of it, to the listener.
 */
public class AsrAudioRecorder implements AudioRecorder {
    private static final int SAMPLE_RATE = 8000;
    // mono
    private static final int CHANNEL_CONFIG = 2;
    // 16-bit PCM
    private static final int AUDIO_FORMAT = 2;

    private AudioRecord audioRecord;
    private AudioListener listener;
    private int index;
    private int bufferSize;
    private int amrChunkSize;
    private byte[] readBuffer;
    private byte[] amrBuffer;
    private Thread recordingThread;
    private volatile boolean recording;
    private volatile boolean started;


    @Override
    public AudioFormat getPlaybackFormat() {
        // type 1: AMR
        return new AudioFormat(1);
    }

    @Override
    public AudioFormat getRecordFormat() {
        // type 0: WAV, PCM-encoded
        AudioFormat audioFormat = new AudioFormat(0);
        audioFormat.setEncoding(AudioFormat.ENCODING_PCM);
        audioFormat.setBitsPerSample(16);
        audioFormat.setChannels(1); // mono
        audioFormat.setSampleRate(SAMPLE_RATE);
        return audioFormat;
    }

    /*
    * Called once before everything’s ready to go.
    * audioBufferSize The amount of audio data in bytes you need per audio chunk, this is used when calling onChunkReceived.
    */
    @Override
    public void addListener(AudioListener audioListener, int audioBufferSize) {
        // Once addListener has succeeded, later calls do nothing until a session's end releases
        // the recorder. A failed call leaves started false, so addListener can be called again.
        if (started) {
            return;
        }

        this.listener = audioListener;
        // The record and read size is 16 times the requested chunk size.
        bufferSize = 16 * audioBufferSize;
        // One 32-byte slot for every 320 bytes of PCM, plus one spare slot. For example,
        // audioBufferSize 640 gives bufferSize 10240, then 10240 / 320 = 32, and (32 + 1) * 32 =
        // 1056.
        amrChunkSize = (bufferSize / 320 + 1) * 32;
        int minRecordBufSize =
                AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        // Never below the platform minimum for this rate, channel and format.
        int recordBufSize =
                bufferSize < minRecordBufSize ? minRecordBufSize : bufferSize;

        try {
            DebugLog2.logInfo(getClass().getSimpleName() +
                    ": ASRRecorder Buffer Size = " + bufferSize);
            audioRecord =
                    new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, CHANNEL_CONFIG,
                            AUDIO_FORMAT, recordBufSize);

            readBuffer = new byte[bufferSize];
            amrBuffer = new byte[amrChunkSize];
            started = true;
        } catch (IllegalArgumentException iae) {
            // An IllegalArgumentException from the AudioRecord constructor is reported as code 3.
            // Anything else is reported as code 2.
            listener.onError(new AudioException(3));
        } catch (Exception e) {
            listener.onError(new AudioException(2));
        }
    }


    /*
    * Called when submitting the request, allows the incorporation of any
    * additional headers / data required by the audio provider.
    */
    @Override
    public byte[] toBytes(AudioFormat audioFormat) {
        // AMR stream magic header
        if (audioFormat.getEncoding() == 1) {
            // "#!AMR\n" header for AMR encoding. Every other encoding gets null.
            return new byte[]{'#', '!', 'A', 'M', 'R', '\n'};
        }

        return null;
    }


    @Override
    public synchronized void startRecording() {
        // A recorder released at the end of an earlier session is built again, with the same
        // listener and size, before this one starts; if that fails, the error is reported there.
        if (!started && audioRecord != null) {
            addListener(listener, bufferSize / 16);
            if (!started) {
                return;
            }
        }
        // Every call builds a new thread. The thread runs until stopRecording clears the recording
        // flag.
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog2.logInfo(getClass().getSimpleName() + ": ASRRecorder thread started...");
                try {
                    audioRecord.startRecording();
                } catch (Exception e) {
                    listener.onError(new AudioException(2));
                    recording = false;
                    return;
                }
                index = 0;
                // Holds two reads' worth of PCM. An append that does not fit is dropped whole.
                RingBufferInputStream is = new RingBufferInputStream(2 * bufferSize);
                final AmrInputStream ais = new AmrInputStream(is);
                while (recording) {
                    int readSize = audioRecord.read(readBuffer, 0, bufferSize);
                    DebugLog2.logInfo(getClass().getSimpleName() + ": readSize is = " + readSize);
                    // Only reads of positive size are forwarded. Error codes
                    // (zero or negative) are skipped.
                    if (listener != null && readSize > 0) {
                        listener
                                .onChunkReceived(new AudioChunk(readBuffer, readSize,
                                        index));
                        is.append(readBuffer, readSize);
                        int bos = 0;
                        try {
                            // Drains the encoder until it returns 0 or -1, appending its output at
                            // offset bos.
                            for (int size = 0;
                                 (size = ais.read(amrBuffer, bos,
                                         amrChunkSize)) > 0; ) {
                                bos += size;
                            }
                            // The raw chunk and its encoded chunk share the same index. The index
                            // advances once per encoded chunk.
                            AudioChunk rt = new AudioChunk(amrBuffer, bos, index++);
                            listener.onChunkSent(rt);
                        } catch (Exception e) {
                            listener.onError(new AudioException(1));
                        }
                    }
                }

                // Runs after the loop ends. A stop or release failure is only logged. Once released,
                // the recorder is built again by the next startRecording.
                try {
                    audioRecord.stop();
                    audioRecord.release();
                    started = false;
                } catch (Exception e) {
                    DebugLog2.logInfo(getClass().getSimpleName() + ": Audio Recorder stop failed!!!");
                }

                try {
                    ais.close();
                } catch (IOException e) {
                    DebugLog2.logInfo(getClass().getSimpleName() + e);
                }
                DebugLog2.logInfo(getClass().getSimpleName() + ": ASRRecorder thread finished...");
            }
        });

        // Set before start so the loop in the new thread does not exit at once.
        recording = true;
        recordingThread
                .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        DebugLog2.logInfo(getClass().getSimpleName() +
                                ": Uncaught exception in AudioRecorderImpl.startRecording");
                        ex.printStackTrace();
                    }
                });
        recordingThread.start();
    }

    @Override
    public synchronized void stopRecording() {
        recording = false;
    }

    /**
     * Fixed-capacity FIFO of bytes. A read gives exactly n bytes or -1, never a partial read.
     */
    private static class RingBufferInputStream extends InputStream {

        public RingBufferInputStream(int initialLength) {
            buffer = new byte[initialLength];
        }

        public void append(byte[] b, int n) {
            if (n > buffer.length - count) {
                // Dropping the data silently
                return;
            }

            System.arraycopy(b, 0, buffer, count, n);
            count += n;
        }

        @Override
        public int read() throws IOException {
            if (read(inOut, 0, 1) == -1) {
                return -1;
            }
            return inOut[0] & 0xff;
        }

        @Override
        public int read(byte[] bytes, int off, int n) throws IOException {
            // With fewer than n bytes buffered this returns -1, which ends the encoder drain until
            // more PCM is appended.
            if (count == 0 || n > count) {
                return -1;
            }

            // The unread bytes move to the front of a new array of the same capacity.
            byte[] newBuffer = new byte[buffer.length];
            System.arraycopy(buffer, 0, bytes, off, n);
            System.arraycopy(buffer, n, newBuffer, 0, count - n);
            buffer = newBuffer;
            count -= n;
            return n;
        }

        private byte[] buffer;
        private int count;
        private byte[] inOut = new byte[1];
    }
}
