/*
 * Checks how an engine announcement becomes speech markup, how its prompt names map to voice
 * clips, and how playback is reported back. The announcement helper wraps AudioProperty prompts in
 * an anonymous AnnouncementSource whose onAudioPlayed sets a shared flag. The speech helper then
 * turns the announcement's clips into markups through NavUtils.speechSyntheses. The user locale is
 * fixed to US English, and each test chooses which locales have a voice, which decides how many
 * markups come out. The phonetics test flips a process-wide DevToolsOptions switch and turns it
 * off again in a finally block.
 */
package com.evridor.navigation;

import static org.junit.Assert.*;

import android.app.Application;

import com.evridor.common.DevToolsOptions;
import com.evridor.common.LTKContext;
import com.evridor.map.android.MapUtils;
import com.evridor.navigation.data.AnnouncementInformation;
import com.evridor.navigation.internal.AnnouncementInformationImpl;

import evridor.sdk.AnnouncementSource;
import evridor.sdk.AudioProperty;

import com.jallatro.trafficcarma.StandIns;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K18: an engine announcement reaches the app as one speech markup of its prompts' texts, and playback is reported back. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAnnouncementTest {
    /**
     * Set only by the clip test; the other tests leave it null, and StandIns.end skips a null
     * context.
     */
    private LTKContext context;

    @After
    public void end() throws InterruptedException {
        // Destroys the context, then advances the clock until the SDK's insert thread ends, so an
        // open batch does not lock the database for the next test.
        StandIns.end(context);
    }

    /**
     * The name is what getAudioFileNames returns and the key the clip lookups use; the text goes
     * into the markup; the language tag is matched against the voiced locales.
     */
    static AudioProperty prompt(String name, String text, String language) {
        AudioProperty p = new AudioProperty(name);
        p.setAudioText(text);
        p.setLanguage(language);
        return p;
    }

    /** The engine's announcement of the given prompts, as the app receives it; played[0] tells whether playback was reported. */
    static AnnouncementInformation announcement(Vector prompts, boolean[] played) {
        // The source reports type 1 and a fixed title, and isFinished mirrors played[0], so the
        // announcement counts as finished only after onAudioPlayed has run.
        return new AnnouncementInformationImpl(new AnnouncementSource() {
            public boolean isAvailable() { return false; }
            public Vector getItems() { return prompts; }
            public String getTitle() { return "audio/MP4"; }
            public byte getAnnouncementType() { return 1; }
            // Casts every item to AudioProperty, so the prompts vector must hold only
            // AudioProperty objects; names come out in vector order.
            public Enumeration getAudioFileNames() { Vector names = new Vector(); for (Object p : prompts) names.add(((AudioProperty) p).getName()); return names.elements(); }
            public boolean isInProgress() { return false; }
            public void start() {}
            // A one-element array lets the anonymous class write a result that the caller reads
            // back.
            public void onAudioPlayed() { played[0] = true; }
            public boolean isFinished() { return played[0]; }
        });
    }

    /**
     * Passes null as the first and last arguments; getUserLocale always answers Locale.US, and
     * available lists the locales that have a voice.
     */
    static AnnouncementInformation.SpeechSynthesis[] speech(AnnouncementInformation announcement, Locale... available) {
        return NavUtils.speechSyntheses(null, announcement.audioClips(), new AnnouncementInformation.AudioLocale() {
            public Locale[] getAvailableLocales() { return available; }
            public Locale getUserLocale() { return Locale.US; }
        }, null);
    }

    @Test
    public void announcementBecomesSpeechMarkup() {
        boolean[] played = {false};
        AnnouncementInformation announcement = announcement(new Vector(Arrays.asList(prompt("turn-left", "Turn left", "en-US"),
                prompt("street-1", "onto Main Street", "en-US"))), played);
        assertArrayEquals(new String[] {"turn-left", "street-1"}, announcement.getAudioFileNames());
        AnnouncementInformation.SpeechSynthesis[] speech = speech(announcement, Locale.US);
        assertEquals(1, speech.length);
        // The prompt language en-US is written as en_US, the form Locale.US.toString gives, and
        // with one voiced locale the whole text sits in one speak element.
        assertEquals("<speak xml:lang=\"en_US\">" + announcement.getText() + "</speak>", speech[0].getMarkup());
        // Prompt texts are joined with one space: "Turn left" + " " + "onto Main Street".
        assertEquals("Turn left onto Main Street", announcement.getText());
        // Completing the announcement must reach the source's onAudioPlayed, which is the only
        // thing that sets played[0].
        announcement.announcementComplete();
        assertTrue(played[0]);
    }

    /**
     * The voice of each prompt of the guidance's announcement is an AAC clip, from the NavKit voice and from the
     * map-service app's resource pack (installed as the program's start does), and the clips join into one.
     */
    @Test
    public void voiceOfAnAnnouncementIsAudio() {
        Application app = RuntimeEnvironment.getApplication();
        // The map-service app and its resource pack are installed before the context is built, so
        // both voice lookups below can read them.
        StandIns.mapService(app);
        context = new LTKContext.Builder(app, "k.localhost", "en").buildLTKContext();
        AnnouncementInformation announcement = announcement(new Vector(Arrays.asList(prompt("turn", "Turn ahead", "en-US"),
                prompt("destination", "Destination ahead", "en-US"))), new boolean[1]);
        NavUtils.AACCombiner joined = new NavUtils.AACCombiner();
        int longest = 0;
        for (String name : announcement.getAudioFileNames()) {
            // Each prompt name is looked up in both voice sources, and both must yield audio for
            // the same name.
            byte[] nav = NavUtils.getNavigationVoice(context, name), map = MapUtils.getNavigationVoice(context, name);
            // Bytes 4 to 11 of an MP4 audio file hold its file-type box, which reads "ftypM4A "
            // for AAC audio; the prompt name is the assertion message.
            assertEquals(name, "ftypM4A ", new String(nav, 4, 8));
            assertEquals(name, "ftypM4A ", new String(map, 4, 8));
            assertTrue(name, joined.combine(nav));
            // Tracks the largest single clip so the joined size can be compared with it below.
            longest = Math.max(longest, nav.length);
        }
        // The joined data can pass the longest clip only if more than one clip went in; with clips
        // of 3000 and 2000 bytes, the size must exceed 3000.
        assertTrue("both clips in one", joined.getData().size() > longest);
    }

    @Test
    public void promptInAnotherVoicedLocaleStartsItsOwnMarkup() {
        AnnouncementInformation announcement = announcement(new Vector(Arrays.asList(prompt("turn-left", "Turn left onto", "en-US"),
                prompt("street-1", "rue de Rivoli", "fr-FR"))), new boolean[1]);
        // With both US and France voiced, the French-tagged prompt opens a second markup after the
        // English one, so the markups follow prompt order.
        AnnouncementInformation.SpeechSynthesis[] speech = speech(announcement, Locale.US, Locale.FRANCE);
        assertEquals(2, speech.length);
        assertTrue(speech[0].getMarkup(), speech[0].getMarkup().contains("en_US\">Turn left onto"));
        assertTrue(speech[1].getMarkup(), speech[1].getMarkup().contains("fr_FR\">rue de Rivoli"));
        // without a French voice the street stays in the English markup
        assertEquals(1, speech(announcement, Locale.US).length);
    }

    /** K27: the developer switch for phonetics makes a prompt with a phonetic form spoken by its phonemes. */
    @Test
    public void phoneticsSwitchSpeaksAPromptByItsPhonemes() {
        AudioProperty street = prompt("street-1", "Main Street", "en-US");
        street.setPhoneticsFormat("IPA");
        street.setPhoneticNotation("meIn stri:t");
        // The IPA notation is already set, but the first assertion shows that it is ignored while
        // the switch is off.
        AnnouncementInformation announcement = announcement(new Vector(Arrays.asList(street)), new boolean[1]);
        assertEquals("<speak xml:lang=\"en_US\">Main Street</speak>", speech(announcement, Locale.US)[0].getMarkup());
        // The switch is a process-wide singleton, so the finally block turns it off again;
        // otherwise later tests in the same run would get phoneme markup.
        DevToolsOptions.getDevToolsOptions().setPhoneticsEnabled(true);
        try {
            // With the switch on, the prompt's text is replaced by a self-closing phoneme element
            // that carries its format and notation.
            assertEquals("<speak xml:lang=\"en_US\"><phoneme alphabet=\"IPA\" ph=\"meIn stri:t\"/></speak>",
                    speech(announcement, Locale.US)[0].getMarkup());
        } finally {
            DevToolsOptions.getDevToolsOptions().setPhoneticsEnabled(false);
        }
    }
}
