/*
 * Speaks text through the Android TextToSpeech engine, where bracketed digit markers such as [500]
 * become pauses of that many milliseconds between clauses. speak splits the text into clauses and
 * pause lengths, then queues each clause followed by a silent utterance. Every piece except the
 * last is tagged with the utterance id behind a prefix. The progress listener records the id of
 * the piece now starting, and isSpeaking accepts either form, so callers can query or stop the
 * whole sequence by its plain id.
 */
package com.jallatro.trafficcarma.service.voice.tts;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.jallatro.trafficcarma.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextToSpeechServiceNativeImpl extends TextToSpeechService implements TextToSpeech.OnInitListener {

    private TextToSpeech service;
    private String utteranceId;

    private final UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            // Lets the no-argument isSpeaking and stop refer to the piece the engine last started.
            // Finish events fire for every piece, including prefixed intermediate ones.
            TextToSpeechServiceNativeImpl.this.utteranceId = utteranceId;
            dispatchSpeakingStarted(utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            dispatchSpeakingFinished(utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            dispatchSpeakingFinished(utteranceId);
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            dispatchSpeakingFinished(utteranceId);
        }
    };

    protected void onPostInject() {
        // Runs after context is set. The language is only chosen once onInit reports success.
        service = new TextToSpeech(context, this);
        service.setOnUtteranceProgressListener(utteranceProgressListener);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            service.setLanguage(Locale.US);
        }
    }

    @Override
    public boolean isSpeaking() {
        return isSpeaking(utteranceId);
    }

    @Override
    public boolean isSpeaking(String utteranceId) {
        return service.isSpeaking()
                && (StringUtils.equals(utteranceId, this.utteranceId) ||
                    StringUtils.equals(WAITING_UTTERANCE_ID + utteranceId, this.utteranceId));
    }

    @Override
    public void speak(String text, String utteranceId) {
        if (!TextUtils.isEmpty(text)) {
            speak(getClauses(text), getPauses(text), utteranceId);
        }
    }

    private static final String WAITING_UTTERANCE_ID = "__";

    private void speak(String[] clauses, List<Long> pauses, String utteranceId) {
        String waitingUtteranceId = WAITING_UTTERANCE_ID + utteranceId;
        for (int i = 0; i < clauses.length; i++) {
            String clause = clauses[i];

            // The first clause flushes whatever the engine had queued; later pieces are appended.
            int queueMode = i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
            boolean waiting = i < pauses.size();
            service.speak(clause, queueMode, null, waiting ? waitingUtteranceId : utteranceId);

            if (waiting) {
                long delay = pauses.get(i);
                // True only when the pause follows the final clause. For "a[500]", the silence
                // carries the plain id and ends the sequence. For "a[500]b", the silence keeps the
                // prefixed id and clause b carries the plain id.
                boolean delayedDone = (i >= pauses.size() - 1) && (i >= clauses.length - 1);
                service.playSilentUtterance(delay, TextToSpeech.QUEUE_ADD, delayedDone ? utteranceId : waitingUtteranceId);
            }
        }
    }

    @Override
    public void stop() {
        stop(utteranceId);
    }

    @Override
    public void stop(String utteranceId) {
        if (isSpeaking(utteranceId)) {
            service.stop();
        }
    }

    private String[] getClauses(String text) {
        // split drops trailing empty strings, so a trailing marker leaves as many pauses as
        // clauses instead of adding an empty final clause.
        return text.split("\\[\\d+\\]");
    }

    private List<Long> getPauses(String text) {
        List<Long> pauses = new ArrayList<Long>();

        Matcher matcher = Pattern.compile("\\[(\\d+)\\]").matcher(text);
        while (matcher.find()) {
            // A digit run too large for a long makes parseLong throw NumberFormatException.
            pauses.add(Long.parseLong(matcher.group(1)));
        }

        return pauses;
    }

}
