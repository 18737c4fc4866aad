package com.evridor.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evridor.common.DevToolsOptions;
import com.evridor.common.LTKContext;
import com.evridor.common.data.Location;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.evridor.common.route.RouteInformation;
import com.evridor.map.android.MapUtils;
import com.evridor.navigation.data.AnnouncementInformation;
import com.evridor.navigation.event.listeners.SessionListener;
import com.evridor.navigation.internal.AnnouncementInformationImpl;

import evridor.sdk.AnnouncementSource;
import evridor.sdk.AudioProperty;
import evridor.sdk.TransportLoopbackTest;

import com.jallatro.trafficcarma.StandIns;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;

/** K18: an engine announcement reaches the app as one speech markup of its prompts' texts, and playback is reported back. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAnnouncementTest {
    static AudioProperty prompt(String name, String text, String language) {
        AudioProperty p = new AudioProperty(name);
        p.setAudioText(text);
        p.setLanguage(language);
        return p;
    }

    /** The engine's announcement of the given prompts, as the app receives it; played[0] tells whether playback was reported. */
    static AnnouncementInformation announcement(Vector prompts, boolean[] played) {
        return new AnnouncementInformationImpl(new AnnouncementSource() {
            public boolean isAvailable() { return false; }
            public Vector getItems() { return prompts; }
            public String getTitle() { return "audio/MP4"; }
            public byte getAnnouncementType() { return 1; }
            public Enumeration getAudioFileNames() { Vector names = new Vector(); for (Object p : prompts) names.add(((AudioProperty) p).getName()); return names.elements(); }
            public boolean isInProgress() { return false; }
            public void start() {}
            public void onAudioPlayed() { played[0] = true; }
            public boolean isFinished() { return played[0]; }
        });
    }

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
        assertEquals("<speak xml:lang=\"en_US\">" + announcement.getText() + "</speak>", speech[0].getMarkup());
        assertEquals("Turn left onto Main Street", announcement.getText());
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
        StandIns.mapService(app);
        LTKContext context = new LTKContext.Builder(app, "k.localhost", "en").buildLTKContext();
        AnnouncementInformation announcement = announcement(new Vector(Arrays.asList(prompt("turn", "Turn ahead", "en-US"),
                prompt("destination", "Destination ahead", "en-US"))), new boolean[1]);
        NavUtils.AACCombiner joined = new NavUtils.AACCombiner();
        int longest = 0;
        for (String name : announcement.getAudioFileNames()) {
            byte[] nav = NavUtils.getNavigationVoice(context, name), map = MapUtils.getNavigationVoice(context, name);
            assertEquals(name, "ftypM4A ", new String(nav, 4, 8));
            assertEquals(name, "ftypM4A ", new String(map, 4, 8));
            assertTrue(name, joined.combine(nav));
            longest = Math.max(longest, nav.length);
        }
        assertTrue("both clips in one", joined.getData().size() > longest);
        context.destroy();
    }

    @Test
    public void promptInAnotherVoicedLocaleStartsItsOwnMarkup() {
        AnnouncementInformation announcement = announcement(new Vector(Arrays.asList(prompt("turn-left", "Turn left onto", "en-US"),
                prompt("street-1", "rue de Rivoli", "fr-FR"))), new boolean[1]);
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
        AnnouncementInformation announcement = announcement(new Vector(Arrays.asList(street)), new boolean[1]);
        assertEquals("<speak xml:lang=\"en_US\">Main Street</speak>", speech(announcement, Locale.US)[0].getMarkup());
        DevToolsOptions.getDevToolsOptions().setPhoneticsEnabled(true);
        try {
            assertEquals("<speak xml:lang=\"en_US\"><phoneme alphabet=\"IPA\" ph=\"meIn stri:t\"/></speak>",
                    speech(announcement, Locale.US)[0].getMarkup());
        } finally {
            DevToolsOptions.getDevToolsOptions().setPhoneticsEnabled(false);
        }
    }

    /**
     * K18: the initial traffic announcement (type 30), once reported played, is not told again. Fixes with heading and
     * speed, each announcement spoken and reported played as the app's player does; 1.5 s apart, as the engine holds a
     * traffic prompt until a second after the last one played.
     */
    @Test
    public void playedInitialTrafficAnnouncementIsToldOnce() throws Exception {
        SdkServer server = new SdkServer();
        TransportLoopbackTest.serve(server);
        TransportLoopbackTest.tickClock();
        MapLocation end = new MapLocation();
        end.setLatLon(51.5033, -0.1195); // 353 m east, then 289 m north
        LTKContext context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        Navigation navigation = Navigation.getNavigation(context, new Place("B", end));
        CompletableFuture<RouteInformation[]> routes = new CompletableFuture<>();
        navigation.addSessionListener(TransportLoopbackTest.stub(SessionListener.class,
                (p, m, a) -> m.getName().equals("routeReceived") ? routes.complete((RouteInformation[]) a[1]) : null));
        List<Byte> told = new CopyOnWriteArrayList<>();
        navigation.addAnnouncementListener(a -> { if (a != null && told.add(a.getAnnouncementType())) { a.announcementStart(); a.announcementComplete(); } });
        long t = System.currentTimeMillis(), deadline = t + 30000;
        for (int i = 0; i < 8; i++, t += 1500) { // east along the first leg at 13.4 m/s
            Location fix = new Location();
            fix.setLatitude(51.5007);
            fix.setLongitude(-0.1246 + i * 1.5 * 13.4 / 69300);
            fix.setHeading(90);
            fix.setHorizontalVelocity(13.4);
            fix.setAltitude(20);
            fix.setAccuracy(5);
            fix.setGpsTime(t);
            navigation.updatePosition(fix);
            for (long next = System.currentTimeMillis() + 1500; (System.currentTimeMillis() < next || !routes.isDone()) && System.currentTimeMillis() < deadline; Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
            if (i == 0) navigation.setActiveRoute(routes.get()[0]);
        }
        navigation.stopSession();
        context.destroy();
        server.stop();
        for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        assertEquals(told.toString(), 1, Collections.frequency(told, (byte) 30));
    }
}
