/*
 * Base for speech services. Subclasses do the actual speaking and stopping, while this class keeps
 * the observer set and posts start and finish notifications through a Handler. It also turns
 * resource ids and delays into calls to the abstract speak(String, String). The context field must
 * be set before any resource-id overload runs, because those overloads resolve their text through
 * it.
 */
package com.jallatro.trafficcarma.service.voice.tts;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class TextToSpeechService {

    protected Context context;

    /**
     * Both Handlers bind to the Looper of the constructing thread, so observer callbacks and
     * delayed speech run there.
     */
    private final Handler delayHandler = new Handler();
    private final Handler dispatchHandler = new Handler();

    private final Set<ITextToSpeechObserver> OBSERVERS = new LinkedHashSet<ITextToSpeechObserver>();

    public final void addObserver(ITextToSpeechObserver observer) {
        if (observer != null) {
            synchronized (OBSERVERS) {
                OBSERVERS.add(observer);
            }
        }
    }

    public final void removeObserver(ITextToSpeechObserver observer) {
        if (observer != null) {
            synchronized (OBSERVERS) {
                OBSERVERS.remove(observer);
            }
        }
    }

    protected final void dispatchSpeakingStarted(final String utteranceId) {
        dispatchHandler.post(new Runnable() {
            public void run() {
                synchronized (OBSERVERS) {
                    for (ITextToSpeechObserver observer : OBSERVERS) {
                        observer.onSpeakingStarted(TextToSpeechService.this, utteranceId);
                    }
                }
            }
        });
    }

    protected final void dispatchSpeakingFinished(final String utteranceId) {
        dispatchHandler.post(new Runnable() {
            public void run() {
                synchronized (OBSERVERS) {
                    // Notifying over a copy lets an observer remove itself during the finish
                    // callback.
                    for (ITextToSpeechObserver observer : new LinkedHashSet<ITextToSpeechObserver>(OBSERVERS)) {
                        observer.onSpeakingFinished(TextToSpeechService.this, utteranceId);
                    }
                }
            }
        });
    }

    public abstract boolean isSpeaking();
    public abstract boolean isSpeaking(String utteranceId);

    /**
     * The int overloads treat text as a string resource id and resolve it through context.
     */
    public final void speak(int text) {
        speak(text, null);
    }

    public final void speak(int text, String utteranceId) {
        speak(context.getString(text), utteranceId);
    }

    public final void speak(String text) {
        speak(text, null);
    }

    public abstract void speak(String text, String utteranceId);

    public final void speakDelayed(int text, long delayMillis) {
        speakDelayed(text, null, delayMillis);
    }

    public final void speakDelayed(int text, String utteranceId, long delayMillis) {
        speakDelayed(context.getString(text), utteranceId, delayMillis);
    }

    public final void speakDelayed(String text, long delayMillis) {
        speakDelayed(text, null, delayMillis);
    }

    public final void speakDelayed(final String text, final String utteranceId, final long delayMillis) {
        // A zero or negative delay speaks at once on the calling thread. Otherwise the text is
        // spoken after delayMillis on the delay Handler's thread.
        if (delayMillis > 0) {
            delayHandler.postDelayed(new Runnable() {
                public void run() {
                    speak(text, utteranceId);
                }
            }, delayMillis);
        } else {
            speak(text, utteranceId);
        }
    }

    public abstract void stop();
    public abstract void stop(String utteranceId);

    public final void stopAny(String... utteranceIds) {
        // Each id is passed to stop in turn; one match does not skip the rest.
        for (String utteranceId : utteranceIds) {
            stop(utteranceId);
        }
    }

}
