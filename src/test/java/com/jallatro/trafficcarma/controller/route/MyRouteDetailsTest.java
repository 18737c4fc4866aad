package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evridor.navigation.data.AnnouncementInformation;
import com.jallatro.comtechmap.MapUtils;
import com.jallatro.comtechmap.model.MyComtechRoutesRepository;
import com.jallatro.comtechmap.routes.MyComtechSegment;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
/** A15: my route's details list its segments with the incidents on them, with the route's name (its longest road's) and delay, show ETA and travel time once a fix on it brings its traffic, and play guidance, on a drive the initial traffic prompt once; rename is not offered. */
@RunWith(RobolectricTestRunner.class)
public class MyRouteDetailsTest extends RouteScreens {
    @Test
    public void routeDetails() throws Exception {
        // a route from 2.2 km west of incident 501 (32.8365, -96.7733): its first leg runs east through it
        SelectRouteActivity_ a = routes(32.8365, -96.797, 32.85, -96.77);
        here = null; // from here on the phone's fixes are those of the drive below
        a.findViewById(R.id.detailsButton).performClick();
        MyRouteDetailsActivity_ d = Robolectric.buildActivity(MyRouteDetailsActivity_.class, next(a.getApplication())).setup().get();
        until(() -> ((RecyclerView) d.findViewById(R.id.segmentRecyclerView)).getAdapter().getItemCount() > 0);
        assertEquals(MyComtechRoutesRepository.INSTANCE.getSelectedRouteCopy().segments.size(),
            ((RecyclerView) d.findViewById(R.id.segmentRecyclerView)).getAdapter().getItemCount());
        String title = d.getTitle().toString(); // the route's name: the engine labels a route by its longest road
        assertEquals(MyComtechRoutesRepository.INSTANCE.getSelectedRouteCopy().getNameOrDescription(), title);
        assertTrue(title, !title.isEmpty() && MyComtechRoutesRepository.INSTANCE.getSelectedRouteCopy().segments.stream()
            .anyMatch(s -> title.equals(((MyComtechSegment) s).getManeuver().getPrimaryStreet()))); // a road it turns on
        assertEquals("No delay", ((TextView) d.findViewById(R.id.delayView)).getText().toString()); // no traffic on the route yet
        List<Location> points = MyComtechRoutesRepository.INSTANCE.getSelectedRouteCopy().points;
        for (int i = 0; i < 6; i++) drive(points, 26.8 * i); // the drive: a fix every 2 s along the first leg, with its heading and speed (13.4 m/s)
        until(() -> !((TextView) d.findViewById(R.id.etaView)).getText().toString().isEmpty()); // a fix on the tracked route brings its traffic
        assertTrue(((TextView) d.findViewById(R.id.travelTimeView)).getText().toString().matches("\\d+ min"));
        RecyclerView list = d.findViewById(R.id.segmentRecyclerView); // the segments as the user reads them on the drive: the first leg's tells of the crash
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int crash = -1;
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.incidentView)).getText().toString().equals("1 incident")) crash = i;
            else assertEquals("No incidents", ((TextView) list.getChildAt(i).findViewById(R.id.incidentView)).getText().toString());
        assertTrue(((TextView) list.getChildAt(crash).findViewById(R.id.descriptionView)).getText().toString().startsWith("Turn")); // the leg to the turn
        list.getChildAt(crash).performClick(); // tapped, it lists the incident
        int tapped = crash;
        until(() -> { list.layout(0, 0, 480, 800); return list.findViewHolderForAdapterPosition(tapped).itemView.findViewById(R.id.incidentLayout).getVisibility() == View.VISIBLE; });
        ViewGroup incidents = list.findViewHolderForAdapterPosition(crash).itemView.findViewById(R.id.incidentLayout);
        assertEquals(View.VISIBLE, incidents.getVisibility());
        assertEquals("Crash on US-75 northbound near Mockingbird Ln, one lane blocked", ((TextView) incidents.getChildAt(0)).getText().toString());
        View row = list.findViewHolderForAdapterPosition(crash).itemView; // its lines one under another, not drawn over each other
        assertTrue(row.findViewById(R.id.incidentView).getTop() >= row.findViewById(R.id.descriptionView).getBottom());
        assertTrue(incidents.getTop() >= row.findViewById(R.id.incidentView).getBottom());
        Field tts = AudioPlayerService.class.getDeclaredField("ttsPlayer"); // what the screen's player spoke on the drive
        tts.setAccessible(true);
        List<String> spoken = shadowOf((TextToSpeech) getUnchecked(tts, AudioPlayerService_.getInstance_(d))).getSpokenTextList();
        assertTrue(spoken.toString(), !spoken.isEmpty() && spoken.get(0).contains("Turn ahead")); // the first turn's instruction and the initial traffic prompt (the stand-in says "Turn ahead" for both)
        assertTrue(spoken.toString(), spoken.size() <= 2); // once each, not one a fix
        List<String> played = new CopyOnWriteArrayList<>(); // a guidance prompt as the nav session hands it over: the player speaks it
        MyComtechRoutesRepository.INSTANCE.getAnnouncementListener().announce(new AnnouncementInformation() {
            public String getText() { return "Turn right"; }
            public String[] getAudioFileNames() { return new String[0]; }
            public AudioClip[] audioClips() { return new AudioClip[] {new AudioClip() {
                public Locale getAudioLocale() { return null; }
                public String getAudioName() { return "turn-right"; }
                public String getAudioText() { return "Turn right"; }
                public String getPhoneticFormat() { return null; }
                public String getPhoneticNotation() { return null; }
                public String getTransliteratedText() { return null; } }}; }
            public byte getAnnouncementType() { return 0; }
            public void announcementStart() { played.add("start"); }
            public void announcementComplete() { played.add("done"); }
        });
        until(() -> played.contains("done"));
        assertEquals(Arrays.asList("start", "done"), played);
        shadowOf(d).clickMenuItem(R.id.edit); // rename: not offered for these routes
        assertEquals("Edit route name not available yet for Comtech", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's GPS: a fix so far along the route, with its leg's heading and 13.4 m/s; 2 s pass. */
    static void drive(List<Location> points, double meters) throws InterruptedException {
        int i = 1;
        for (; i < points.size() - 1 && meters >= points.get(i - 1).distanceTo(points.get(i)); i++) meters -= points.get(i - 1).distanceTo(points.get(i));
        Location p = points.get(i - 1), q = points.get(i), fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(p.getLatitude() + meters / p.distanceTo(q) * (q.getLatitude() - p.getLatitude()));
        fix.setLongitude(p.getLongitude() + meters / p.distanceTo(q) * (q.getLongitude() - p.getLongitude()));
        fix.setAccuracy(5);
        fix.setBearing(p.bearingTo(q));
        fix.setSpeed(13.4f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) MapUtils.INSTANCE.getAppContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Object getUnchecked(Field f, Object o) {
        try { return f.get(o); } catch (IllegalAccessException e) { throw new AssertionError(e); }
    }
}
