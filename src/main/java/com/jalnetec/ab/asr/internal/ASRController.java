package com.jalnetec.ab.asr.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NbContext;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.data.DataFile;
import com.jalnetec.pal.media.AudioChunk;
import com.jalnetec.pal.media.AudioException;
import com.jalnetec.pal.media.AudioFormat;
import com.jalnetec.pal.media.AudioListener;
import com.jalnetec.pal.media.AudioRecorder;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import evridor.sdk.DebugConfig;
import evridor.sdk.DebugLogger;
import evridor.sdk.DebugLoggerFactory;
import evridor.sdk.ErrorReporter;
import evridor.sdk.AsrEventLogger;
import evridor.sdk.LocationService2;
import evridor.sdk.MapEventListener;
import evridor.sdk.NavContext;
import evridor.sdk.ProgressListener;
import evridor.sdk.RequestConfig;
import evridor.sdk.SearchParams2;
import evridor.sdk.SpeechStreamHandler;
import evridor.sdk.Task;
import evridor.sdk.TypedEntity;

/**
 * Orchestrates the ASR dance:
 * <ul>
 * <li>Initializes the Audio Recorder
 * <li>Processes input from the Audio Recorder in periods
 * <li>Decides what to do with the periods: ignore, buffer, ship to the server
 * <li>Handles start condition
 * <li>Handles end condition (Silence)
 */
public class ASRController extends LocationService2 implements AudioFileSource.SourceListener, AudioListener, ProgressListener {

	/**
	 * Category mask for this class's debug output; all logging below goes through it.
	 */
	private static DebugLogger debug = DebugLoggerFactory.createCategory(4194304L);

	private static final int MODE_OFF = 0;
	private static final int MODE_ON = 1;
	// logging events
	private static final int EVENT_0 = 0;
	private static final int EVENT_1 = 1;
	private static final int EVENT_2 = 2;
	private static final int EVENT_3 = 3;
	private static final int EVENT_4 = 4;
	private static final int EVENT_5 = 5;
	private static final int EVENT_6 = 6;
	private static final int EVENT_7 = 7;

	// states of the controller: 0 off, 1 on, 2 recording, 3 processing, 4 end
    private int state;

	// session and request data
	private String sessionId;
	private RequestConfig config;
    private SearchParams2 request;
    private ProgressListener resultListener;

    // Audio data
	private AudioRecorder recorder;
	private AudioFormat recordFormat;
	private AudioFormat encodeFormat;
	private String serverFormat; // e.g. "spx16", "qcp", etc
	private SpeechDetector periodProcessor;
	private SpeechStreamHandler asrRequest;
	private AudioBuffer audioBuffer;
	private int requestCount; // id of the next request in session
	private long lastRequestTime; // time when last request was sent
	private PromptTable prompts;
	private boolean restartPending;
	private MapEventListener callback;
	private NbContext context;

	public ASRController(MapEventListener callbackListener, NbContext contextArg){
		callback = callbackListener;
		context = contextArg;
		state = MODE_OFF;
	}

	private static class PromptTable{

		private static final String DEFAULT_SCREEN = "default";

		// Predefined constants for built-in prompts
		private static Hashtable PROMPTS;

		static {
			PROMPTS = new Hashtable(4);
			PROMPTS.put(new Byte((byte) 1), new String[]{"ready-tone", "Ready"});
			PROMPTS.put(new Byte((byte) 2), new String[]{"end-tone", "Stop listening"});
			PROMPTS.put(new Byte((byte) 3), new String[]{"default-say-an-address", "Say an address, business name, or category... such as nearest coffee."});
			PROMPTS.put(new Byte((byte) 4), new String[]{"default-i-am-sorry", "I'm sorry, I didn't get that. Please say an address, business name, or category... such as nearest coffee"});
		}
		// custom prompts
		private TpsNode promptRoot;
		private Hashtable promptsByName; // key: asr-screen/@name; value: TpsNode

		public PromptTable(DataFile dataFile){
			if(dataFile != null){
				promptRoot = (TpsNode)dataFile.getContent();
				promptsByName = new Hashtable();
				Enumeration e = promptRoot.findChild("asr-screen");
				while(e.hasMoreElements()){
					TpsNode node = (TpsNode)e.nextElement();
					// Screens are keyed by name; for a duplicate name, the later screen replaces
					// the earlier one.
					promptsByName.put(AttrStrings.getStringAttr(node, "name"), node);
				}
			}
		}

		// Gets id of specified sound within the node
		private String getSoundId(TpsNode instructionNode, byte promptId){
			TpsNode soundNode = AttrChild.getChild(instructionNode, "sound");
			return AttrStrings.getAttrText(soundNode, "id");
		}

		// Gets text of specified instruction within the node
		private String getText(TpsNode instructionNode, byte promptId){
			TpsNode soundNode = AttrChild.getChild(instructionNode, "text");
			return AttrStrings.getAttrText(soundNode, "data");
		}

		private TpsNode findInstruction(TpsNode parent, byte promptId){
			String name = getInstructionName(promptId);
			Enumeration e = parent.findChild("instruction");
			while(e.hasMoreElements()){
				TpsNode node = (TpsNode)e.nextElement();
				String attr = AttrStrings.getAttrText(node, "name");
				// Names match case-insensitively and the first match wins. An id with no name
				// never matches, so the result is null.
				if(attr.equalsIgnoreCase(name)){
					return node;
				}
			}
			return null;
		}

		/**
		 * Instruction names differ from the built-in keys: 3 maps to "no-speech" and 4 to
		 * "low-conf-score".
		 */
		private String getInstructionName(byte promptId){
			switch(promptId){
				case 1:
					return "ready-tone";
				case 4:
					return "low-conf-score";
				case 3:
					return "no-speech";
				case 2:
					return "end-tone";
			}
			return null;
		}

		// Returns array of two strings: sound-id and text
		public String[] getPrompt(byte promptId, String screenName){
			if(promptRoot == null){
				// Without config data, only the built-in table is used. Keys are Byte objects, so
				// the id must be wrapped the same way.
				return (String[])PROMPTS.get(new Byte(promptId));
			}

			String[] prompt = new String[2];
			boolean useDefault = true;
			TpsNode audioNode;
			// A prompt comes from the screen named by the request type. The "default" screen is
			// used when that screen is unknown or lacks the instruction.
			if(promptsByName.containsKey(screenName)){
				TpsNode screenNode = (TpsNode)promptsByName.get(screenName);
				audioNode = findInstruction(screenNode, promptId);
				if(audioNode != null){ // use the prompt from the specified Screen
					prompt[0] = getSoundId(audioNode, promptId);
					prompt[1] = getText(audioNode, promptId);
					useDefault = false;
				}
			}
			if(useDefault){ // use default prompt, if any
				audioNode = (TpsNode)promptsByName.get(DEFAULT_SCREEN);
				if(audioNode != null){
					audioNode = findInstruction(audioNode, promptId);
					if(prompt[0] == null){
						prompt[0] = getSoundId(audioNode, promptId);
					}
					if(prompt[1] == null){
						prompt[1] = getText(audioNode, promptId);
					}
				}
			}

			return prompt;
		}

	}

	// Maps the audio format to the name the server expects; null if unsupported
	private static String getAudioFormatName(AudioFormat audioFormat) {
	    int type = audioFormat.getType();
	    switch (type) {
		    // PCM is accepted only as 16-bit at 8000 or 16000 Hz; other rates fall through to
		    // null.
		    case 0: // raw PCM
		        if (audioFormat.getBitsPerSample() != 16) {
		            return null;
		        }
		        int rate = audioFormat.getSampleRate();
		        if (rate == 8000) {
		            return "wav";
		        }
		        if (rate == 16000) {
		            return "wav16";
		        }
		        break;
		    case 1:
		        return "amr";
		    case 2:
		        return "qcp";
		    case 4: // speex
		        // rate is in scope from case 0 but not assigned on this path, so it is read again
		        // here.
		        rate = audioFormat.getSampleRate();
		        if (rate == 8000) {
		            return "spx";
		        }
		        if (rate == 16000) {
		            return "spx16";
		        }
		        break;
	   }
	   return null;
	}

	// Implements AudioRecorder.Listener interface, handling recording errors
	@Override
	public void onError(AudioException error){
		debug.logTrace("onRecordedError: " + error.toString());
		// The controller is switched off before the error is reported with code 10001.
		notifyState(MODE_OFF);
		callback.onError(10001, error.toString());
	}

	@Override
	public void registerListener(RequestConfig config) {
		// Resets the config, rebuilds prompts from its data and starts a session; startSession
		// throws if the recorder can't be initialized.
		config.reset();
		this.config = config;
		prompts = new PromptTable(config.getConfigData());
		notifyState(MODE_ON);
	}


	//============== Handling Response and Request

	// Handles the result from the server and notifies the listener.
	@Override
	public void onResult(ErrorReporter result){
		debug.info("SpeechStreamListener.onResult");
		debug.info("Completion code: " + result.getConfidence());
		debug.info("Result number: " + result.getCount());
		notifyState(MODE_OFF);
        resultListener.onResult(result);
	}

	@Override
	public void start(SearchParams2 request, ProgressListener listener) {
		debug.info("ASRController.start()");
		if(listener == null){
			throw new IllegalArgumentException("listener is null");
		}
		// Requires registerListener to have put the controller in ON.
		requireState(MODE_ON);
		this.request = request;
		this.resultListener = listener;
		restartPending = true;
		playReadyTone();
	}

	// =============================== Handle Ready Tone

	@Override
	public void onStart(TypedEntity source){
		debug.info("Announcement started:" + source);
	}

	@Override
	public void onFinish(TypedEntity source){
		debug.info("Announcement finished: " + source);

		switch(source.getType()){
			// Recording starts only after the ready tone has finished playing.
			case 1: // ready tone
				notifyState(2);
				break;
			case 2: // end tone
				// this will happen while recording is already in progress
				break;
			// The no-speech prompt finishing drives the retry-or-off decision in restart.
			case 3: // no speech
				restart();
				break;
		}
	}

	// ============================= Send audio events to the SpeechDetector

	// Get called when period has been recorded.  First, we analyze it then
	// (optionally) encode
	@Override
	public synchronized void onChunkReceived(AudioChunk chunk){
        debug.info("onPeriodRecorded: N=" + chunk.getSequenceNumber() +
                "; Size=" + chunk.getSize());
        if (periodProcessor != null){
            periodProcessor.processChunk(chunk);
        }
        // When the recorder encodes, encoded chunks arrive separately through onPeriodEncoded; the
        // detector always sees the recorded chunk.
        if (encodeFormat == null){ // recorded format was good, no encoding is needed
            onChunkSent(chunk);
        }
	}

	// receive audio in the supported encoding, if any
	@Override
	public synchronized void onChunkSent(AudioChunk chunk) {
        debug.info("onPeriodEncoded: N=" + chunk.getSequenceNumber() +
                   "; Size=" + chunk.getSize());
        feedEncodedPeriod(chunk);
	}

	// ================================== Requests

	@Override
	public void cancelSpeechRecognition()
	{
		debug.info("ASRController.cancelSpeechRecognition()");
		logEvent(EVENT_6);
		notifyState(MODE_OFF);
	}

	@Override
	public void onRequestCancelled(NBRequest request) {
		debug.info("SpeechStreamListener.onRequestCancelled");
		logEvent(EVENT_7);
        resultListener.onRequestCancelled(request);
	}

	@Override
	public void onRequestComplete(NBRequest request) {
		debug.info("SpeechStreamListener.onRequestComplete");
        resultListener.onRequestComplete(request);
	}

	@Override
	public void onRequestError(NBException exception, NBRequest request) {
		debug.info("SpeechStreamListener.onRequestError: " + exception.getMessage());
		// The controller is turned off before the listener hears of the error; the same happens on
		// timeout.
		notifyState(MODE_OFF);
        resultListener.onRequestError(exception, request);
	}

	@Override
	public void onRequestProgress(int percentage, NBRequest request) {
		debug.info("SpeechStreamListener.onRequestProgress: " + percentage);
        resultListener.onRequestProgress(percentage, request);
	}

	@Override
	public void onRequestStart(NBRequest request) {
		debug.info("SpeechStreamListener.onRequestStart");
        resultListener.onRequestStart(request);
	}

	@Override
	public void onRequestTimedOut(NBRequest request) {
		debug.logTrace("SpeechStreamListener.onRequestTimedOut");
		notifyState(MODE_OFF);
        resultListener.onRequestTimedOut(request);
	}


	// ================================= Switching States

	@Override
	public synchronized void stopListening()
	{
		debug.info("ASRController.stopListening()");
		// The end tone and event are produced only when the state really moves to ended, which
		// requires transmission to be in progress.
		if(notifyState(4)){
			logEvent(EVENT_4);
			playPrompt((byte) 2);
		}
	}

	// Tries to update the state, notifies callback if succeed
	private boolean notifyState(int newState){
		// changeState holds the lock, but the callback runs outside it, after the new state is
		// stored.
		boolean success = changeState(newState);
		if(success){
			callback.onStateChanged(state);
		}
		return success;
	}

	// Rules for changing the state of the session
	// Returns true if state was changed; false if not
	private synchronized boolean changeState(int newState){
		// Re-entering the current state is refused, so callers such as stopListening act only
		// once.
		if(newState == state){
			debug.info("State wasn't changed!");
			return false; // state unchanged
		}
		switch(newState){
            case MODE_ON:
            	reset();
            	startSession();
		        break;
			case MODE_OFF:
				reset();
				break;
            case 2: // recording
            	if(recorder == null){
            		return false;
            	}
    			recorder.startRecording();
				break;
			case 3: // speech detected, audio is being sent
				// Transmission can only begin from recording; the mode 0 send right after, with
				// lastRequestTime still 0, ships any buffered audio at once.
				if(state != 2){
					return false;
				}
				sendRequestIfNeeded(0);
				break;
			case 4: // recording ended (user or auto stopped talking)
				// Recording is stopped even when the state check below then fails, so a late stop
				// still silences the recorder.
				stopRecording();
				if(state != 3){
					return false;
				}
				// The final request is sent unconditionally to close the session, even with an
				// empty buffer.
				sendRequestIfNeeded(1);
                break;
			default:
				throw new IllegalArgumentException("Can't update state, unknown argument");
		}
		debug.info("State changed: " + state + "->" + newState);
		state = newState;
		// The event is logged only after the new state is stored, so it reflects the state
		// actually entered.
		switch(state){
        	case 2:
        		logEvent(EVENT_1);
        		break;
        	case 3:
        		logEvent(EVENT_3);
        		break;
        	case MODE_ON:
        		logEvent(EVENT_0);
        }
		return true;
	}

	private static class AudioBuffer{
		private int bufferedBytes;
		private Vector periods = new Vector(15);

		public AudioBuffer(){
		}

		// Discards all periods before specified sample, for example due to
		// start or stop condition
		public synchronized void discardBefore(int sample){
			int size = periods.size();
			// Loops at most the starting size and always inspects the head. It stops at the first
			// chunk at or after the sample, so chunks must be appended in ascending sequence
			// order.
			for(int i = 0; i < size; i++){
				AudioChunk firstChunk = (AudioChunk)periods.elementAt(0);
				if(firstChunk.getSequenceNumber() >= sample){
					break;
				}
				periods.removeElementAt(0);
				bufferedBytes -= firstChunk.getData().length;
			}
		}

		public synchronized void clear(){
			periods.removeAllElements();
		}

		public synchronized void append(AudioChunk data){
			if(data != null){
				periods.addElement(data);
				bufferedBytes += data.getData().length;
			}
		}

		public synchronized int getBufferedSize(){
			return bufferedBytes;
		}

		// Puts all available data in one continuous buffer and
		// removes from the internal buffer
		public synchronized byte[] drain(){

			// An empty buffer yields null, not an empty array.
			if(periods.size() == 0){
				return null;
			}

			ByteArrayOutputStream b = new ByteArrayOutputStream();
			Enumeration e = periods.elements();
			while(e.hasMoreElements()){
				AudioChunk chunk = (AudioChunk)e.nextElement();
				// OutputStream.write(byte[]) declares IOException, so a catch is needed here.
				try{
					b.write(chunk.getData());
				}
				catch(IOException ex){
				}
			}
			periods.removeAllElements();
			bufferedBytes = 0;

			return b.toByteArray();
		}
	}

	private synchronized void requireState(int stateValue)
	{
		if(state != stateValue){
			throw new IllegalStateException("Wrong state: " + state);
		}
	}

	// Called when new chunk of audio is ready to be sent to the server
	// It appends new audio snippet to the buffer.
	// While speech is being processed, checks whether a request
	// has to be sent
	private synchronized void feedEncodedPeriod(AudioChunk muLaw){
		// Audio is buffered already while recording, before speech is detected, so onBeginSpeech
		// can keep chunks from the detected start sample. Outside states 2 and 3, chunks are
		// dropped.
		if(state == 3 || state == 2){
			audioBuffer.append(muLaw);
			if(state == 3){
				sendRequestIfNeeded(0);
			}
		}
	}

	// ================================= Sending Data to the Server

	// mode 0: send once the buffer size or time limit is reached;
	// mode 1: always send, as the last request of the session
	private void sendRequestIfNeeded(int mode){
		long now = System.currentTimeMillis();
		int size = audioBuffer.getBufferedSize();
		boolean start = false;
		switch(mode){
			case 1:
				start = true;
				break;
			case 0:
				// Mode 0 sends when the buffer exceeds the size limit, when more than the segment
				// time has passed with data waiting, or for the first request of a session with
				// any data.
				if(size > config.getBufferSize()){
					start = true;
				}
				else if(now - lastRequestTime > config.getSegmentSize() && size > 0){
					start = true;
				}
				else if(lastRequestTime == 0 && size > 0){
					start = true;
				}
				break;
		}
		if(start){
			final SearchParams2 speechParams = new SearchParams2();
			speechParams.setLanguage(request.getLanguage());
			speechParams.setStartIndex(requestCount);
			speechParams.setText(sessionId);
			speechParams.setFilter(request.getFilter());
			speechParams.setType(request.getType());
			// An empty buffer sends a request without audio; drain would return null here.
			if(size != 0){
				SearchParams2.AudioClip audio = new SearchParams2.AudioClip(serverFormat, audioBuffer.drain());
				speechParams.setAudio(audio);
			}
			if(mode == 1){
				speechParams.setMaxResults(1);
			}
			// The request runs later on the NavContext event thread, so the parameters are
			// captured in a final local.
			NavContext.postEventSimple(new Task() {
                @Override
                public void execute() {
                    asrRequest.onSpeechEvent(speechParams);
                }
            });
			// Each request carries the next index: 0, 1, 2... within one sessionId; startSession
			// and reset set it back to 0.
			requestCount++;
			lastRequestTime = now;
		}
	}

	// ============== Event Logging
	
	private void logEvent(int type) {
		if(DebugConfig.networkEnabled) {
			AsrEventLogger.logOneShotAsrEvent(sessionId, type);
		}
	}
	
	// ========================= Prompt Playing


	// Hands the prompt with the specified id to the callback for playing.
	private void playPrompt(byte promptId){
		String[] prompt = prompts.getPrompt(promptId, request.getType());
		AudioFileSource source = new AudioFileSource(this, prompt[0], prompt[1], promptId);
		callback.onResult(source);
	}

	// Receives speech detection events
	private class RecorderListener implements SpeechDetector.ResultListener{

		@Override
		public void onAmplitude(double max, double[] data){
		    callback.onProgressUpdate(max, data);
		}

		@Override
		public void onBeginSpeech(int sample){
			debug.info("First Audible chunk detected: " + sample);
			// Chunks before the first audible sample are dropped, so the server receives audio
			// from the speech onset.
			audioBuffer.discardBefore(sample);
			notifyState(3); //start transmission
		}

		@Override
		public void onEndSpeech(int sample){
			debug.info("Last Audible chunk detected: " + sample);
			// The end tone plays only if this call actually moved the state to ended.
			if(notifyState(4)){
				playPrompt((byte) 2);
			}
		}

		@Override
		public void onNoSpeechTimeout(){
			// Recording stops, but the state is left at recording; the prompt's finish event
			// decides what happens next.
			debug.info("No speech was detected, stop recording");
			logEvent(EVENT_5);
			stopRecording();
			playPrompt((byte) 3);
		}
	}

	private String generateSessionId(){
		return UUID.randomUUID().toString();
	}

	private void reset(){
		// Recording stops before the buffer is released. Because feedEncodedPeriod and changeState
		// both lock this object, no chunk is appended between the two.
		stopRecording();
		if(audioBuffer != null){
			audioBuffer.clear();
			audioBuffer = null;
		}
		// Only a request still in flight is cancelled.
		if(asrRequest != null && asrRequest.isRequestInProgress()){
			asrRequest.cancelRequest();
		}
		recordFormat = null;
		encodeFormat = null;
		sessionId = null;
		requestCount = 0;
    }

	private void restart(){
		// start arms a single automatic retry: the first no-speech prompt starts a new session
		// with a new sessionId and replays the ready tone; the next one turns the controller off.
		if(restartPending){
			restartPending = false;
			notifyState(MODE_ON);
			// Throws if the controller could not return to ON, for example when the recorder can't
			// be set up.
			requireState(MODE_ON);
			playReadyTone();
		}
		else{
			notifyState(MODE_OFF);
		}

	}

	// Stops recoring, but leaves the state alone
	private synchronized void stopRecording(){
		if(recorder != null){
			recorder.stopRecording();
			recorder = null;
			logEvent(EVENT_2);
		}
		if(periodProcessor != null){
			periodProcessor.stopWorker();
			periodProcessor = null;
		}
	}

	private void startSession(){
		debug.info("ASRController initializing...");
		// The recorder must be set up first because the detector needs the recording format.
		if(!initRecorder()){
			throw new IllegalArgumentException("Can't retrieve Audio Recorder instance");
		}
		// registering for events
		periodProcessor = new SpeechDetector(new RecorderListener(), recordFormat, config.getPreferences());
		lastRequestTime = 0;
		requestCount = 0;
		audioBuffer = new AudioBuffer();
		asrRequest = SpeechStreamHandler.create(this, this.context);
		sessionId = generateSessionId();
		debug.info("Generated sessionID: " + sessionId);
	}
	
	// Verifies that input audio can be properly processed by the Server
	// Returns false if it can't
	private boolean initRecorder(){
		// Fails when no recorder is available, when it reports no recording format, or when the
		// format to be sent has no server name.
		recorder = NavContext.getInstance().getSession().getMediaPlayer();
		if(recorder == null){
			return false;
		}
		recorder.addListener(this, config.getPreferences().getChunkPeriod());
		recordFormat = recorder.getRecordFormat();
		if(recordFormat == null){
			return false;
		}
		debug.info("recording audio format: " + recordFormat.getContentType());
		// non-null if the recorder supports encoding
		encodeFormat = recorder.getPlaybackFormat();
		AudioFormat targetFormat;
		if(encodeFormat == null){
			debug.info("AudioRecorder doesn't support encoding");
			targetFormat = recordFormat;
		}
		else{
			debug.info("Encoding audio format: " + encodeFormat.getContentType());
			targetFormat = encodeFormat;
		}
		serverFormat = getAudioFormatName(targetFormat);
		if(serverFormat == null){
			debug.logTrace("Audio format is not supported by the server!");
			return false;
		}
		debug.info("Server audio format: " + serverFormat);
		return true;
	}

	private void playReadyTone(){
		playPrompt((byte) 1);
	}

}
