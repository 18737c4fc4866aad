/*
 * Provides one shared TextToSpeechServiceNativeImpl, created lazily with the application context.
 */
package com.jallatro.trafficcarma.service.voice.tts;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextToSpeechServiceNativeImpl_
    extends TextToSpeechServiceNativeImpl
{

    private Context context_;
    private static TextToSpeechServiceNativeImpl_ instance_;

    private TextToSpeechServiceNativeImpl_(Context context) {
        context_ = context;
    }

    /**
     * context must be assigned before onPostInject, which passes it to the TextToSpeech
     * constructor.
     */
    private void init_() {
        context = context_;
        onPostInject();
    }

    public static TextToSpeechServiceNativeImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared during construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TextToSpeechServiceNativeImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

}
