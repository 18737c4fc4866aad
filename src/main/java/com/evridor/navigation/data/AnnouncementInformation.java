package com.evridor.navigation.data;

import java.util.Locale;

/**
 * One guidance announcement: its text, the audio files or clips that speak it, its type, and the
 * start and completion the player reports back.
 */
public interface AnnouncementInformation {
    String getText();

    String[] getAudioFileNames();

    AudioClip[] audioClips();

    byte getAnnouncementType();

    void announcementStart();

    void announcementComplete();

    /** The locales speech may use and the user's own. */
    interface AudioLocale {
        Locale[] getAvailableLocales();

        Locale getUserLocale();
    }

    /** One piece of an announcement: its audio name, or the text (and phonetics) to synthesise. */
    interface AudioClip {
        Locale getAudioLocale();

        String getAudioName();

        String getAudioText();

        String getPhoneticFormat();

        String getPhoneticNotation();

        String getTransliteratedText();
    }

    /** Speech markup for one locale. */
    interface SpeechSynthesis {
        String getMarkup();
    }
}
