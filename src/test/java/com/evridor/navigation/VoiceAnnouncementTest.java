package com.evridor.navigation;

import static org.junit.Assert.*;

import com.evridor.navigation.data.AnnouncementInformation;
import com.evridor.navigation.internal.AnnouncementInformationImpl;

import evridor.sdk.AnnouncementSource;
import evridor.sdk.AudioProperty;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

/** K18: an engine announcement reaches the app as one speech markup of its prompts' texts, and playback is reported back. */
public class VoiceAnnouncementTest {
    static AudioProperty prompt(String name, String text) {
        AudioProperty p = new AudioProperty(name);
        p.setAudioText(text);
        p.setLanguage("en-US");
        return p;
    }

    @Test
    public void announcementBecomesSpeechMarkup() {
        Vector prompts = new Vector(Arrays.asList(prompt("turn-left", "Turn left"), prompt("street-1", "onto Main Street")));
        boolean[] played = {false};
        AnnouncementInformation announcement = new AnnouncementInformationImpl(new AnnouncementSource() {
            public boolean isAvailable() { return false; }
            public Vector getItems() { return prompts; }
            public String getTitle() { return "audio/MP4"; }
            public byte getAnnouncementType() { return 1; }
            public Enumeration getAudioFileNames() { return new Vector(Arrays.asList("turn-left", "street-1")).elements(); }
            public boolean isInProgress() { return false; }
            public void start() {}
            public void onAudioPlayed() { played[0] = true; }
            public boolean isFinished() { return played[0]; }
        });
        assertArrayEquals(new String[] {"turn-left", "street-1"}, announcement.getAudioFileNames());
        AnnouncementInformation.SpeechSynthesis[] speech = NavUtils.speechSyntheses(null, announcement.audioClips(),
                new AnnouncementInformation.AudioLocale() {
                    public Locale[] getAvailableLocales() { return new Locale[] {Locale.US}; }
                    public Locale getUserLocale() { return Locale.US; }
                }, null);
        assertEquals(1, speech.length);
        assertEquals("<speak xml:lang=\"en_US\">" + announcement.getText() + "</speak>", speech[0].getMarkup());
        assertEquals("Turn left onto Main Street", announcement.getText());
        announcement.announcementComplete();
        assertTrue(played[0]);
    }
}
