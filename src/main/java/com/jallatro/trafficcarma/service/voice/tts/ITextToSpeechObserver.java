/*
 * Defines the start and finish callbacks a TextToSpeechService posts for an utterance, plus a
 * no-op adapter for overriding only one.
 */
package com.jallatro.trafficcarma.service.voice.tts;

public interface ITextToSpeechObserver {

    void onSpeakingStarted(TextToSpeechService service, String utteranceId);
    void onSpeakingFinished(TextToSpeechService service, String utteranceId);

    abstract class SimpleTextToSpeechObserver implements ITextToSpeechObserver {
        @Override public void onSpeakingStarted(TextToSpeechService service, String utteranceId) {}
        @Override public void onSpeakingFinished(TextToSpeechService service, String utteranceId) {}
    }

}
