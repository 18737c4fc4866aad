package com.evridor.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.LTKContext;
import com.evridor.common.data.*;
import com.evridor.common.route.RouteInformation;
import com.evridor.navigation.event.listeners.SessionListener;
import com.evridor.navigation.model.listeners.ManeuverUpdateListener;
import com.evridor.navigation.model.listeners.PositionUpdateListener;
import com.jallatro.trafficcarma.StandIns;

import java.io.*;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evridor.sdk.TransportLoopbackTest;
import standin.sdk.SdkServer;

/** K17 (public): a session from Navigation.getNavigation gets its route from the server, and positions along it reach arrival, told on the fix at the destination. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final SdkServer server = new SdkServer();

    @After
    public void stop() throws Exception {
        server.stop();
        for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        StandIns.end(context);
    }

    /** Runs the main looper, where the listeners are told, until done holds or the deadline passes. */
    private static boolean await(BooleanSupplier done, long deadline) throws InterruptedException {
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        return done.getAsBoolean();
    }

    private final double[][] corners = {{51.5007, -0.1246}, {51.5007, -0.1195}, {51.5033, -0.1195}};

    private LTKContext context;

    /** A session to B (the last corner) on the SDK stand-in. */
    private Navigation start() throws Exception {
        TransportLoopbackTest.serve(server);
        TransportLoopbackTest.tickClock();
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        MapLocation end = new MapLocation();
        end.setLatLon(corners[2][0], corners[2][1]);
        return Navigation.getNavigation(context, new Place("B", end));
    }

    private static Location fix(double lat, double lon, double heading, long time) {
        Location fix = new Location();
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setHeading(heading);
        fix.setHorizontalVelocity(13.4);
        fix.setAltitude(20); // NavigationImpl takes it as the fix quality, which makes the heading usable
        fix.setAccuracy(5);
        fix.setGpsTime(time);
        return fix;
    }

    @Test
    public void positionsAlongTheRouteReachArrival() throws Exception {
        Navigation navigation = start();
        List<String> events = new CopyOnWriteArrayList<>();
        CompletableFuture<RouteInformation[]> routes = new CompletableFuture<>();
        navigation.addSessionListener(TransportLoopbackTest.stub(SessionListener.class, (p, m, a) -> {
            if (m.getName().equals("routeReceived")) routes.complete((RouteInformation[]) a[1]);
            if (m.getDeclaringClass() != Object.class && !m.getName().equals("routeProgress")) events.add(m.getName() + (a != null ? a[0] : ""));
            return null;
        }));
        // the maneuver list comes when the current maneuver changes; each position update gives what is left to it
        navigation.addManeuverUpdateListener(TransportLoopbackTest.stub(ManeuverUpdateListener.class,
                (p, m, a) -> a == null || a[9] == null ? null : events.add("maneuver " + ((ManeuverList) a[9]).getManeuver(0).getCommand())));
        AtomicInteger positions = new AtomicInteger();
        List<Integer> delays = new CopyOnWriteArrayList<>(); // the trip's remaining traffic delay, s
        List<Double> tripLeft = new CopyOnWriteArrayList<>(); // the trip's remaining distance, m
        List<Integer> tripTime = new CopyOnWriteArrayList<>(); // the trip's remaining time, s
        navigation.addPositionUpdateListener(TransportLoopbackTest.stub(PositionUpdateListener.class, (p, m, a) -> {
            if (a != null && events.add("left " + Math.round((Double) a[1])) && delays.add((Integer) a[6]) && tripLeft.add((Double) a[7]) && tripTime.add((Integer) a[8])) positions.incrementAndGet();
            return null;
        }));
        // as the app's player: each announcement (null = stop) is spoken, then reported played
        navigation.addAnnouncementListener(a -> { if (a != null && events.add("say " + a.getText())) { a.announcementStart(); a.announcementComplete(); } });
        long t = System.currentTimeMillis(), deadline = t + 25000;
        // as the app does: the origin as the first position, then the received route made active, then positions along it
        for (int i = 0; i <= 42 && !events.contains("routeFinish"); i++) {
            int leg = i < 22 ? 0 : 1, k = i == 0 ? 0 : leg == 0 ? i - 1 : i - 22, n = positions.get();
            if (leg == 1 && k > 13 && k < 20) continue; // no fix for the last 100 m (a GPS gap), then one at B, where the parked car gives no more
            navigation.updatePosition(fix(corners[leg][0] + (corners[leg + 1][0] - corners[leg][0]) * k / 20,
                    corners[leg][1] + (corners[leg + 1][1] - corners[leg][1]) * k / 20, leg == 0 ? 90 : 0, t += 1000));
            if (i == 0) {
                assertTrue(events.toString(), await(routes::isDone, deadline));
                navigation.setActiveRoute(routes.get()[0]);
            } else await(() -> positions.get() > n, Math.min(deadline, System.currentTimeMillis() + 2000));
        }
        await(() -> events.contains("routeFinish"), deadline);
        navigation.stopSession();
        String all = events.toString();
        // TR.L 353 m east to the corner, DT. 289 m north; arrival is told when the destination's turn is announced
        assertTrue(all, all.matches("\\[routeRequested0, routeReceived0, .*maneuver TR\\.L, .*left 0, .*maneuver DT\\., .*routeFinish\\]"));
        assertTrue(all, all.contains("onroute") && !all.contains("offroute"));
        assertTrue(all, all.contains("say Turn ahead") && all.contains("say Destination ahead")); // the voice config's text prompts
        // the stand-in slows the first leg to a third of 13.4 m/s: 2 x 353 / 13.4 = 53 s of delay ahead at its start, none after it
        assertEquals(delays.toString(), 2 * 353 / 13.4, delays.get(0), 2);
        assertEquals(delays.toString(), 0, (int) delays.get(delays.size() - 1));
        // at the origin the whole route is left: the maneuvers' distances, 353 + 289 m
        assertEquals(tripLeft.toString(), 353 + 289, tripLeft.get(0), 2);
        // and the whole route's time, its delay included: 3 x 353 / 13.4 on the slow leg + 289 / 13.4
        assertEquals(tripTime.toString(), (3 * 353 + 289) / 13.4, tripTime.get(0), 2);
    }

    /** K17: a session built from waypoints alone (no destination, options or preferences) routes to the last of them. */
    @Test
    public void waypointsAloneGetARouteToTheLast() throws Exception {
        TransportLoopbackTest.serve(server);
        TransportLoopbackTest.tickClock();
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        MapLocation end = new MapLocation();
        end.setLatLon(corners[1][0], corners[1][1]);
        Navigation navigation = new Navigation.NavigationBuilder(context).setWayPoints(Collections.singletonList(
                new com.evridor.navigation.data.WayPoint(new Place("C", end), false, new RouteOptions(0, 0, 7)))).build();
        CompletableFuture<RouteInformation[]> routes = new CompletableFuture<>();
        navigation.addSessionListener(TransportLoopbackTest.stub(SessionListener.class,
                (p, m, a) -> m.getName().equals("routeReceived") ? routes.complete((RouteInformation[]) a[1]) : null));
        navigation.updatePosition(fix(corners[0][0], corners[0][1], 90, System.currentTimeMillis()));
        assertTrue(await(routes::isDone, System.currentTimeMillis() + 20000));
        navigation.stopSession();
        Coordinates[] line = routes.get()[0].getPolyline();
        assertEquals(corners[1][1], line[line.length - 1].getLongitude(), 1e-4);
    }

    /** K17: leaving the route at speed gets one new route, asked from where the car is, and guidance goes on along it to arrival. */
    @Test
    public void leavingTheRouteGetsANewRouteFromThere() throws Exception {
        Navigation navigation = start();
        List<String> events = new CopyOnWriteArrayList<>();
        List<RouteInformation> routes = new CopyOnWriteArrayList<>();
        navigation.addSessionListener(TransportLoopbackTest.stub(SessionListener.class, (p, m, a) -> {
            if (m.getName().equals("routeReceived")) routes.add(((RouteInformation[]) a[1])[0]);
            if (m.getDeclaringClass() != Object.class && !m.getName().equals("routeProgress")) events.add(m.getName() + (a != null ? a[0] : ""));
            return null;
        }));
        AtomicInteger positions = new AtomicInteger();
        navigation.addPositionUpdateListener(TransportLoopbackTest.stub(PositionUpdateListener.class, (p, m, a) -> a != null ? positions.incrementAndGet() : null));
        navigation.addAnnouncementListener(a -> { if (a != null && events.add("say " + a.getText())) { a.announcementStart(); a.announcementComplete(); } });
        long t = System.currentTimeMillis(), deadline = t + 30000;
        double lat = corners[0][0], lon = corners[0][1], heading = 90, step = 13.4 / 111320; // 13.4 m a fix, in degrees of latitude
        for (int i = 0; i < 60 && !events.contains("routeFinish"); i++) {
            int n = positions.get();
            navigation.updatePosition(fix(lat, lon, heading, t += 1000));
            if (i == 0) {
                assertTrue(events.toString(), await(() -> !routes.isEmpty(), deadline));
                navigation.setActiveRoute(routes.get(0));
            } else await(() -> positions.get() > n, Math.min(deadline, System.currentTimeMillis() + 2000));
            // east along the route for 8 fixes, then south off it until a new route comes (asked at the second fix; the third still
            // heads south as the new route comes); along that one east, then north to B
            if (i < 8 || i > 10 && routes.size() > 1 && lon < corners[1][1]) { lon = Math.min(corners[1][1], lon + step / Math.cos(Math.toRadians(lat))); heading = 90; }
            else if (i < 11 || routes.size() < 2) { lat -= step; heading = 180; }
            else { lat = Math.min(corners[2][0], lat + step); heading = 0; }
        }
        await(() -> events.contains("routeFinish"), deadline);
        navigation.stopSession();
        String all = events.toString();
        // the recalculated route (type 1), then back on route, the destination announced and arrival
        assertTrue(all, all.matches("\\[routeRequested0, routeReceived0, .*routeRequested1, .*routeReceived1, .*onroute, .*say Destination ahead, .*routeFinish\\]"));
        assertEquals(all, 1, Collections.frequency(events, "routeRequested1"));
        // no fix is told off the new route, not even the first, still heading south
        assertFalse(all, all.substring(all.indexOf("routeReceived1")).contains("offroute"));
        // it starts where the car left the route, south of it (not at A)
        assertTrue(all, routes.get(1).getPolyline()[0].getLatitude() < corners[0][0] - 1e-4);
    }

    /**
     * K18: the initial traffic announcement (type 30), once reported played, is not told again. Each announcement is spoken
     * and reported played as the app's player does; fixes 1.5 s apart, as the engine holds a traffic prompt until a second
     * after the last one played.
     */
    @Test
    public void playedInitialTrafficAnnouncementIsToldOnce() throws Exception {
        Navigation navigation = start();
        CompletableFuture<RouteInformation[]> routes = new CompletableFuture<>();
        navigation.addSessionListener(TransportLoopbackTest.stub(SessionListener.class,
                (p, m, a) -> m.getName().equals("routeReceived") ? routes.complete((RouteInformation[]) a[1]) : null));
        List<Byte> told = new CopyOnWriteArrayList<>();
        navigation.addAnnouncementListener(a -> { if (a != null && told.add(a.getAnnouncementType())) { a.announcementStart(); a.announcementComplete(); } });
        long t = System.currentTimeMillis(), deadline = t + 30000;
        for (int i = 0; i < 8; i++) { // east along the first leg at 13.4 m/s
            navigation.updatePosition(fix(corners[0][0], corners[0][1] + i * 1.5 * 13.4 / 69300, 90, t += 1500));
            await(() -> false, Math.min(deadline, System.currentTimeMillis() + 1500));
            if (i == 0) {
                assertTrue(told.toString(), await(routes::isDone, deadline));
                navigation.setActiveRoute(routes.get()[0]);
            }
        }
        navigation.stopSession();
        assertEquals(told.toString(), 1, Collections.frequency(told, (byte) 30));
    }
}
