/*
 * Detects the beginning and end of speech in a stream of audio chunks and reports them to a
 * ResultListener. For 16-bit mono PCM (format type 0), the constructor starts a task queue and
 * processChunk posts each chunk to it as a ChunkTask. The task scores the chunk either by average
 * amplitude against a learned noise floor or, in high-accuracy mode, by counting spectrum bins
 * above per-bin thresholds. It then turns these per-chunk verdicts into begin, end and
 * no-speech-timeout events. Other formats skip analysis: the first chunk reports begin, and a
 * chunk at the maximum sequence number reports end. The detection state in the fields persists
 * across chunks.
 */
package com.jalnetec.ab.asr.internal;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import com.jalnetec.pal.media.AudioChunk;
import com.jalnetec.pal.media.AudioFormat;

import evridor.sdk.DebugLogger;
import evridor.sdk.DebugLoggerFactory;
import evridor.sdk.Fft;
import evridor.sdk.MathUtil;
import evridor.sdk.ObjectFactory;
import evridor.sdk.SpeechSettings;
import evridor.sdk.Task;
import evridor.sdk.TaskQueue;

public class SpeechDetector {
	
	private static DebugLogger debug =
		DebugLoggerFactory.createCategory(4194304L);
	private final ResultListener listener;
	private final AudioFormat format;
	private final SpeechSettings params;
	private TaskQueue worker;

	private double minNoiseAmplitude;
	private double maxAmplitude;
	private double noiseAccumulator;
	private double currentAmplitude;
	private double[] amplitudes;
	
	private boolean thresholdsReady;
	private double [] thresholds;
	private Vector chunkSpectra;
	private boolean speechDetected;
	private boolean redetecting;
	private int redetectionCount;
	private int aboveThresholdCount;
	private int belowThresholdCount;
	private int possibleEndCount;
	private boolean bosDetected;
	private boolean eosDetected;
	
	public interface ResultListener {
		void onAmplitude(double ampl, double[] ampls);
		void onBeginSpeech(int sequenceNumber);
		void onEndSpeech(int sequenceNumber);
		void onNoSpeechTimeout();
	}
	
	private static final class SampleReader {

		/**
		 * Lies outside the range either sample width can produce (0 to 255, or -32768 to 32767),
		 * so it cannot be mistaken for audio.
		 */
		public static final int END_OF_STREAM = Integer.MIN_VALUE;
		
		private final ByteArrayInputStream input;
		private final boolean littleEndian;
		private final int bitsPerSample;
		private final int channels;
		
		public SampleReader(
				byte[] data, 
				int size, 
				int bitsPerSample, 
				int channels) {
			this(data, size, bitsPerSample, channels, true);
		}
		
		public SampleReader(
				byte[] data, 
				int size, 
				int bitsPerSample, 
				int channels,
				boolean littleEndian) {
			input = new ByteArrayInputStream(data, 0, size);
			this.littleEndian = littleEndian;
			this.bitsPerSample = bitsPerSample;
			this.channels = channels;
		}
		
		public int readSample() {
			switch (this.bitsPerSample) {
				// 8-bit samples come back unsigned, from 0 to 255.
				case 8:
					int sample = input.read();
					return sample == -1 ?
						END_OF_STREAM : sample;
				// 16-bit samples are assembled in the configured byte order and cast to short to
				// restore the sign, e.g. little-endian bytes 0xFF, 0xFF give -1; a missing second
				// byte ends the stream.
				case 16:
					int b0 = input.read();
					int b1 = input.read();
					return b1 == -1 ? 
						END_OF_STREAM : 
						(short) (littleEndian ? 
							(b0 | (b1 << 8)) : (b0 << 8 | b1));
				default: 
					return END_OF_STREAM;
			}
		}
		
		/**
		 * Unknown widths count as one byte, so callers that divide by this never divide by zero.
		 */
		public int getBytesPerSample() {
			switch (this.bitsPerSample) {
				case 8:		return 1;
				case 16:	return 2;
				default: 	return 1;
			}
		}
		
	}
	
	public SpeechDetector(
			ResultListener listener, 
			AudioFormat format, 
			SpeechSettings params) {
		this.listener = listener;
		this.format = format;
		this.params = params;
		this.chunkSpectra = new Vector();
		
		// maxAmplitude is full scale for the width, 2^15 - 1 = 32767. amplitudes[0] is the level
		// of amplitude 1, about -90.3 dB, and serves as the floor; amplitudes[1] is 0 dB. The pair
		// is passed to onAmplitude with every amplitude estimate.
		if (isPcm16Mono()) {
			this.maxAmplitude = MathUtil.pow(2, format.getBitsPerSample() - 1) - 1;
			this.amplitudes = new double[2];
			this.amplitudes[0] = toDecibels(1);
			this.amplitudes[1] = 0;
			this.worker = ObjectFactory.create("Speech Processor");
			this.worker.start();
		}
	}
	
	/**
	 * Measures relative to maxAmplitude, so results are 0 dB or below; e.g. 3277 out of 32767
	 * gives about -20 dB.
	 */
	private double toDecibels(int amplitude) {
		return 20 * MathUtil.log10(amplitude / maxAmplitude);
	}
	
	private double estimateAmplitude(AudioChunk chunk) {
		SampleReader reader = new SampleReader(
				chunk.getData(), 
				chunk.getSize(), 
				format.getBitsPerSample(), 
				format.getChannels());
		int amplitude = 0;
		int sampleCount = 0;
		int sample;
		while ((sample = reader.readSample()) != SampleReader.END_OF_STREAM) {
			amplitude += Math.abs(sample);
			sampleCount++;
		}
		// Uses the truncated mean absolute sample; an empty chunk, or a mean of 0 or 1, returns
		// the -90.3 dB floor instead of taking the log of a tiny or zero value.
		if (sampleCount != 0 && (amplitude / sampleCount) > 1) {
			return toDecibels(amplitude / sampleCount);
		}
		return amplitudes[0];
	}
	
	private double[] computeSpectrum(AudioChunk chunk) {
		final double[] input;
		SampleReader reader = new SampleReader(
				chunk.getData(), 
				chunk.getSize(), 
				format.getBitsPerSample(), 
				format.getChannels());
		int sampleCount = 0;
		int sample;
		// One slot per sample. A chunk whose sample count is not a power of two (e.g. 320, since
		// 320 & 319 is 256) returns an empty spectrum, which the spectrum detector treats as end
		// of speech.
		input = new double[chunk.getSize() / reader.getBytesPerSample()];
		double data = MathUtil.log(input.length);
		double delta = MathUtil.log(2);
		// FFT needs a power-of-two sample count
		if (input.length == 0 || (input.length & (input.length - 1)) != 0) {
			debug.info("Chunk length is not applicable for FFT!!!");
			return new double[0];
		}
		while ((sample = reader.readSample()) != SampleReader.END_OF_STREAM) {
			input[sampleCount++] = sample;
		}
		return Fft.halfMagnitudes(Fft.inverseTransform(input));
	}
	
	private boolean detectSpeechByAmplitude(AudioChunk chunk) {
    	double previousAmplitude = currentAmplitude;
    	currentAmplitude = estimateAmplitude(chunk);
		listener.onAmplitude(currentAmplitude, amplitudes);
    	// position is 0 on every windowChunks-th chunk, counting sequence numbers from 0. On those
    	// chunks the accumulated levels are averaged, and the quietest window average so far
    	// becomes minNoiseAmplitude.
    	int position = (chunk.getSequenceNumber() + 1) % getWindowChunks();
    	noiseAccumulator += currentAmplitude;
    	if (position == 0) {
    		noiseAccumulator /= getWindowChunks();
    		// Levels are at most 0 dB and minNoiseAmplitude starts at 0, so the first window with
    		// a negative average sets it; until then no speech decision is made.
    		if (minNoiseAmplitude > noiseAccumulator) {
    			minNoiseAmplitude = noiseAccumulator;
    			debug.info("minNoiseAmplitude: " + minNoiseAmplitude);
    		}
    		noiseAccumulator = 0;
    	}
    	if (minNoiseAmplitude != 0) {
	    	if (!speechDetected) {
	    		// Both levels are negative decibels, so a louder chunk gives a smaller ratio;
	    		// noise at -60 dB and a chunk at -30 dB give 0.5, which counts as speech when
	    		// below the silence threshold.
	    		double SNd = currentAmplitude / minNoiseAmplitude;
	    		debug.info("SNd: " + SNd);
	    		if (SNd < params.getSilenceThreshold()) {
	    			// After speech has dropped once, re-entering speech takes getMaxRetries
	    			// qualifying chunks; chunks in between do not reset the counter, which resets
	    			// only on reaching the limit.
	    			if (redetecting) {
	    				redetectionCount++;
	    				debug.info("redetectionCount: " + redetectionCount);
	    				if (redetectionCount == params.getMaxRetries()) {
  	    					speechDetected = true;
  	    					redetectionCount = 0;
  	    				}
	    			} else {
	  	    			speechDetected = true;
	    			}
	    		}
	    	} else if (currentAmplitude < (previousAmplitude + minNoiseAmplitude) / 2) {
	    		// Speech drops when the level falls below the midpoint of the previous chunk's
	    		// level and the noise floor; e.g. a previous level of -30 dB and a floor of -60 dB
	    		// end it below -45 dB.
	    		speechDetected = false;
	    		redetecting = true;
	    	}
    	}
    	debug.info("speechDetected: " + speechDetected);
		return speechDetected;
	}
	
	private boolean detectSpeechBySpectrum(AudioChunk chunk) {
		int windowChunks = getWindowChunks();
		// The first windowChunks chunks only feed the collection and return the current
		// speechDetected; the next chunk builds the thresholds and is then scored itself.
		if (chunkSpectra.size() < windowChunks && !thresholdsReady) {
			chunkSpectra.addElement(computeSpectrum(chunk));
		} else if (chunkSpectra.size() == windowChunks && !thresholdsReady) {
			// per-bin threshold: mean plus 2.33 standard deviations of the collected spectra
			double sqDeviation[];
			// doughs holds each bin's mean over the window, and sqDeviation ends up holding its
			// population standard deviation; a mean of 10 and a deviation of 2 give a threshold of
			// 14.66.
			double doughs[];
			int doughsSize = 0;
			sqDeviation = new double[((double[])chunkSpectra.firstElement()).length];
			doughsSize = sqDeviation.length;
			doughs = new double[doughsSize];
			thresholds = new double[doughsSize];
			for (int i = 0; i < doughsSize; i++) {
				for (int j = 0; j < windowChunks; j++) {
					doughs[i] += ((double[])chunkSpectra.elementAt(j))[i];
				}
				doughs[i] /= windowChunks;
			}
			for (int i = 0; i < doughsSize; i++) {
				for (int j = 0; j < windowChunks; j++) {
					sqDeviation[i] += (((double[])chunkSpectra.elementAt(j))[i] - doughs[i]) *
									  (((double[])chunkSpectra.elementAt(j))[i] - doughs[i]);
				}
				sqDeviation[i] = Math.sqrt(sqDeviation[i] / windowChunks);
			}
			for (int i = 0; i < doughsSize; i++) {
				thresholds[i] = doughs[i] + (2.33D * sqDeviation[i]);
			}
			thresholdsReady = true;
			// The collected spectra are dropped, and because thresholdsReady stays true, the
			// thresholds are never rebuilt for this detector.
			chunkSpectra.removeAllElements();
		}
		if (thresholdsReady) {
			double[] spectrum = computeSpectrum(chunk);
			if (spectrum.length == 0) {
				eosDetected = true;
			}
			int aboveThreshold = 0;
			for	(int i = 0; i < spectrum.length; i++)
			{
				if (spectrum[i] > thresholds[i])
				{
					aboveThreshold++;
				}
			}
			// In this mode onAmplitude receives the count of bins above threshold and the range 0
			// to the bin count, instead of decibels.
			listener.onAmplitude(aboveThreshold, new double[]{0, spectrum.length});
			debug.info("above_threshold: " + aboveThreshold);

			// getMaxAttempts is the number of loud bins that marks a chunk as loud. getMaxRetries
			// consecutive loud or quiet chunks are needed to flip speechDetected, and each chunk
			// resets the opposite run.
			if (aboveThreshold >= params.getMaxAttempts()) {
				belowThresholdCount = 0;
				if (++aboveThresholdCount == params.getMaxRetries()) {
					speechDetected = true;
					aboveThresholdCount = 0;
				}
			}
			
			else {
				aboveThresholdCount = 0;
				if (++belowThresholdCount == params.getMaxRetries()) {
					speechDetected = false;
					belowThresholdCount = 0;
				}
			}
		}
		debug.info("speechDetected: " + speechDetected);
		return speechDetected;
	}
	
	/**
	 * Timeouts become chunk counts by integer division; e.g. 1500 ms at 100 ms per chunk gives 15.
	 */
	private int getEndSilenceChunks() {
		return params.getEndSpeechTimeout() / params.getChunkPeriod();
	}
	
	private int getMaxWaitChunks() {
		return params.getNoSpeechTimeout() / params.getChunkPeriod();
	}
	
	private int getMaxChunkNumber() {
		return (int) (params.getMaxDuration() / params.getChunkPeriod());
	}
	
	/**
	 * Used as a divisor and as a modulus, so the speech threshold must be at least one chunk
	 * period.
	 */
	private int getWindowChunks() {
		return params.getSpeechThreshold() / params.getChunkPeriod();
	}
	
	private boolean isPcm16Mono() {
		return 
			format.getType() == 0 &&
			format.getBitsPerSample() == 16 &&
			format.getChannels() == 1;
	}

	/**
	 * For other formats, onBeginSpeech fires on the first chunk whatever its sequence number, and
	 * onEndSpeech fires on a later chunk at or past the maximum chunk number; the bos and eos
	 * flags limit each to one call.
	 */
	public void processChunk(final AudioChunk chunk) {
		if (!isPcm16Mono()) {
			if (!bosDetected) {
				bosDetected = true;
				listener.onBeginSpeech(chunk.getSequenceNumber());
			} else if (!eosDetected && 
					chunk.getSequenceNumber() >= getMaxChunkNumber()) {
				eosDetected = true;
				listener.onEndSpeech(chunk.getSequenceNumber());
			}
			return;
		}

		if (this.worker != null) {
			this.worker.post(new ChunkTask(chunk));
		}
	}
	
	public void stopWorker() {
		if (this.worker != null) {
			// Shutdown is handed to the worker as a task whose execute calls worker.destroy().
			this.worker.isRunning(new Task() {
				@Override
				public void execute() {
					worker.destroy();
				}
			});
		}
	}
	
	private class ChunkTask extends Task {
		
		private AudioChunk chunk;
		
		public ChunkTask(AudioChunk chunk) {
			this.chunk = chunk;
		}
		
		@Override
		public void execute() {
			boolean speech;
			boolean bosDetectedNow = false;
			int position;

			// Once end of speech is set, every later queued chunk stops here, so a task reports
			// onEndSpeech at most once.
			if (eosDetected) {
				return;
			}

			debug.info("Chunk processing Started: " + chunk.getSequenceNumber() + " " +
					System.currentTimeMillis());
			speech = params.isHighAccuracyMode() ?
					detectSpeechBySpectrum(chunk) : detectSpeechByAmplitude(chunk);
			debug.info("Chunk processing Ended: " + chunk.getSequenceNumber() + " " +
					System.currentTimeMillis());
			if (speech) {
				if (!bosDetected) {
					bosDetected = true;
					bosDetectedNow = true;
					debug.info("BOS is detected: " + chunk.getSequenceNumber());
				}
				// Any speech chunk resets the silence run, so end of speech needs unbroken
				// silence.
				possibleEndCount = 0;
			} else {
				if (bosDetected) {
					// With N = getEndSilenceChunks(), the first N silent chunks after begin only
					// count up and the next one sets end of speech; with N = 15, speech ends on
					// the 16th consecutive silent chunk.
					if (possibleEndCount < getEndSilenceChunks()) {
						debug.info("Possible end of speech: " + possibleEndCount + 
								" (" + getEndSilenceChunks() + ")");
						possibleEndCount++;
					} else {
						eosDetected = true;
						debug.info("EOS is detected: " + chunk.getSequenceNumber());
					}
				}
			}
			
			// Force end of speech if it exceeds maximum value
			if (chunk.getSequenceNumber() >= getMaxChunkNumber()) {
				// E.g. a max duration of 30000 ms at 100 ms per chunk forces the end at sequence
				// number 300, even if no begin was ever detected.
				eosDetected = true;
				debug.info("EOS is detected due to MAX chunk number: " + 
						chunk.getSequenceNumber());
			}

			if (eosDetected) {
				stopWorker();
				listener.onEndSpeech(chunk.getSequenceNumber());
			} else if (!bosDetected) {
				if (params.isNoSpeechTimeoutEnabled() || chunk.getSequenceNumber() == 0) {

					if (params.isNoSpeechTimeoutEnabled()) {
						// The timeout fires once the sequence number minus windowChunks exceeds
						// getMaxWaitChunks; e.g. 50 wait chunks and a 5-chunk window fire at chunk
						// 56.
						position = getMaxWaitChunks() < chunk.getSequenceNumber() - getWindowChunks() ? 1 : 0;
						if (position != 0) {
							stopWorker();
							listener.onNoSpeechTimeout();
						}
						// With the timeout enabled, this return means onBeginSpeech(0) is never
						// sent before speech is found.
						return;
					}
					// With the timeout disabled, begin is reported at chunk 0 without any
					// detection, and a later real begin is not reported again.
					listener.onBeginSpeech(0);
				}
			} else {
				// Begin is reported one chunk early, clamped at 0, and only when it was not
				// already sent at chunk 0.
				if (bosDetectedNow && params.isNoSpeechTimeoutEnabled()) {
					listener.onBeginSpeech(Math.max(0, chunk.getSequenceNumber() - 1));
				}
			}
		}
		
	}

}
