/*
 * Adapts an engine AnnouncementSource to the public announcement interface. Audio file names are
 * copied out of the source's enumeration into an array, each audio property is wrapped as an
 * AudioClip that reads the property on every call, and the text is built from those clips.
 * Playback start and completion are passed straight back to the source.
 */
package com.evridor.navigation.internal;

import com.evridor.navigation.data.AnnouncementInformation;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import evridor.sdk.AnnouncementSource;
import evridor.sdk.AudioProperty;

/**
 * The public view of an engine announcement: its clips are the announcement's audio properties
 * (name, text, phonetics, language), and start/complete report playback back to it.
 */
public class AnnouncementInformationImpl implements AnnouncementInformation {
    private final AnnouncementSource source;

    public AnnouncementInformationImpl(AnnouncementSource source) {
        this.source = source;
    }

    /** The clips' texts joined by spaces; clips without text are left out. */
    public String getText() {
        // For example, clips with texts "Turn", null and "left" give "Turn left"; a space is added
        // only once the builder already holds text.
        StringBuilder text = new StringBuilder();
        for (AudioClip clip : audioClips()) {
            String t = clip.getAudioText();
            if (t != null && t.length() > 0) text.append(text.length() > 0 ? " " : "").append(t);
        }
        return text.toString();
    }

    public String[] getAudioFileNames() {
        List<String> names = new ArrayList<String>();
        // A raw Enumeration: each element is cast to String, so a non-string element throws
        // ClassCastException.
        for (Enumeration e = source.getAudioFileNames(); e.hasMoreElements(); ) names.add((String) e.nextElement());
        return names.toArray(new String[names.size()]);
    }

    public AudioClip[] audioClips() {
        Vector items = source.getItems();
        // A null item vector gives an empty array, not null.
        AudioClip[] clips = new AudioClip[items == null ? 0 : items.size()];
        for (int i = 0; i < clips.length; i++) {
            // A final local, so each anonymous clip keeps its own property; new clips are built on
            // every audioClips call.
            final AudioProperty p = (AudioProperty) items.elementAt(i);
            clips[i] = new AudioClip() {
                // A null language gives a null locale; otherwise the language is parsed as a
                // language tag.
                public Locale getAudioLocale() { return p.getLanguage() == null ? null : Locale.forLanguageTag(p.getLanguage()); }
                public String getAudioName() { return p.getName(); }
                public String getAudioText() { return p.getAudioTextOrDefault(); }
                public String getPhoneticFormat() { return p.getPhoneticsFormat(); }
                public String getPhoneticNotation() { return p.getPhoneticNotation(); }
                public String getTransliteratedText() { return p.getTransliteratedText(); }
            };
        }
        return clips;
    }

    public byte getAnnouncementType() {
        return source.getAnnouncementType();
    }

    public void announcementStart() {
        source.start();
    }

    public void announcementComplete() {
        source.onAudioPlayed();
    }
}
