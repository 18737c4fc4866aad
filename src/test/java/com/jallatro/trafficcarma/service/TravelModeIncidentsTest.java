package com.jallatro.trafficcarma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.data.iface.IInRangeIncidentObserver;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** A28: driving up a key route, the incident ahead on it comes in range: observers hear of it and its audio report is queued. */
@RunWith(RobolectricTestRunner.class)
public class TravelModeIncidentsTest extends StandIns {
    @Test
    public void incidentAheadComesInRange() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        KeyRoutePairService routes = KeyRoutePairService_.getInstance_(app);
        until(() -> MarketService_.getInstance_(app).getCurrentMarketId() != null);
        await(routes.forceGet());
        List<Incident> inRange = new CopyOnWriteArrayList<>();
        IInRangeIncidentObserver seen = new IInRangeIncidentObserver() {
            public void onIncidentsInRange(Collection<Incident> incidents) { inRange.addAll(incidents); }
            public void onIncidentsOutOfRange(Collection<Incident> incidents) { }
        };
        TravelModeService travel = TravelModeService_.getInstance_(app);
        travel.addInRangeIncidentObserver(seen);
        processed(() -> true); // the fixes given while logging in are done with
        int[] passes = {0};
        ITravelModeObserver placed = new ITravelModeObserver() { // each pass of the processor tells where it placed its fix
            public void onSelectedRouteChanged(Route route) { }
            public void onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus status) { }
            public void onRouteTrafficChanged(RouteTraffic traffic) { }
            public void onLocationOnRouteChanged(LocationOnRoute locationOnRoute) { passes[0]++; }
        };
        travel.addTravelModeObserver(placed);
        double[][] us75 = {{32.788, -96.796}, {32.813, -96.785}, {32.837, -96.773}}; // northbound, Woodall Rodgers to Mockingbird Ln (incident 501 at its end)
        for (int p = 0; p < 8 && inRange.isEmpty(); p++) {
            double[] a = us75[p / 4], b = us75[p / 4 + 1];
            here = new double[] {a[0] + (b[0] - a[0]) * (p % 4) / 4, a[1] + (b[1] - a[1]) * (p % 4) / 4};
            Location l = new Location("gps");
            l.setLatitude(here[0]);
            l.setLongitude(here[1]);
            l.setBearing(20);
            int before = passes[0];
            travel.locationUpdate(l);
            processed(() -> passes[0] > before);
        }
        until(() -> !inRange.isEmpty());
        assertEquals(TravelModeService.RouteDriveStatus.ON_MAJOR, travel.getCurrentDriveStatus());
        assertEquals(501, (int) inRange.get(0).id);
        // newly on a key route with incidents the player is given the roadway intro and then each incident's report
        SimpleExoPlayer player = AudioPlayerService_.getInstance_(app).getPlayer();
        Supplier<String> played = () -> IntStream.range(0, player.getCurrentTimeline().getWindowCount())
            .mapToObj(i -> player.getCurrentTimeline().getWindow(i, new Timeline.Window()).mediaItem.playbackProperties.uri + " ").collect(Collectors.joining());
        until(() -> played.get().contains("/audio/incidents/501"));
        assertTrue(played.get(), played.get().matches(".*/incidents-on-this-roadway.mp3 .*/audio/incidents/501 "));
        // off a route the bearing decides: from past it, heading back (210) it lies ahead, heading on (350) behind
        IncidentService incidents = IncidentService_.getInstance_(app);
        Location past = new Location("gps");
        past.setLatitude(inRange.get(0).getLatitude() + 0.008);
        past.setLongitude(inRange.get(0).getLongitude() + 0.006);
        assertTrue(incidents.getIncidentsInRange(past, 210, 45, 3219).stream().anyMatch(i -> i.getId() == 501));
        assertTrue(incidents.getIncidentsInRange(past, 350, 45, 3219).stream().noneMatch(i -> i.getId() == 501));
        travel.removeInRangeIncidentObserver(seen);
        travel.removeTravelModeObserver(placed);
    }

    /**
     * Runs the main looper as a device's UI thread would (the processor's callbacks are posted to it with its live lists) until done
     * holds and the location processor waits for its next fix (20 s at most), then once more for that pass's last posts.
     */
    static void processed(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!(done.getAsBoolean() && Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().getName().equals("LocationProcessor"))
            .allMatch(t -> t.getKey().getState() == Thread.State.WAITING && Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("takeFirst"))))
            && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
