package evridor.sdk;

import static org.junit.Assert.*;

import com.evridor.common.LTKContext;
import com.evridor.common.data.ManeuverList;
import com.evridor.common.data.Place;
import com.evridor.navigation.Preferences;
import com.evridor.navigation.data.WayPoint;
import com.evridor.navigation.route.RouteListener;
import com.evridor.navigation.route.RouteRequest;
import com.jallatro.trafficcarma.StandIns;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataFile;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.NavPosition;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.internal.data.TrafficFlowSet;
import com.jalnetec.nb.navigation.internal.RouteManeuver;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;

/** K16: a route request for two places goes to the SDK server stand-in and comes back as a route with its maneuvers. */
@RunWith(RobolectricTestRunner.class)
public class RouteRequestTest {
    /** The route the SDK server stand-in gives for two places, requested with the given flags. */
    static ServiceRegistry route(PreferenceStoreImpl flags) throws Exception {
        SdkServer server = new SdkServer();
        int port = server.start(0);
        try {
            TransportLoopbackTest.connect(server, port);
            CompletableFuture<Object> done = new CompletableFuture<>();
            ListResultListener listener = TransportLoopbackTest.stub(ListResultListener.class, (p, m, a) -> {
                if (m.getName().equals("onItemsAdded") || m.getName().equals("onRequestError")) done.complete(a[0]);
                return null;
            });
            LogBase looper = TransportLoopbackTest.stub(LogBase.class, (p, m, a) -> {
                if (m.getName().equals("execute") || m.getName().equals("post")) ((Runnable) a[0]).run();
                return null;
            });
            // east along the origin's latitude, then north: the stand-in gives origin, a left turn at the corner, destination
            Place2 origin = new Place2("A", new GeoPoint(51.5007, -0.1246)), destination = new Place2("B", new GeoPoint(51.5033, -0.1195));
            // the five voice/image data files are APK assets (absent): empty ones give empty arrow and HOV tables
            DataFile[] data = new DataFile[5];
            for (int i = 0; i < data.length; i++) data[i] = TransportLoopbackTest.stub(DataFile.class,
                    (p, m, a) -> m.getName().equals("getContent") ? new TpsElement("config") : m.getName().equals("getFileName") ? "f" : null);
            RouteRequest4.create(listener, looper, NavigationConfig.getInstance(), data)
                    .setListener(new RouteRequest2(origin, destination, new RouteOptions2("female-5-aac-v3", 0, 0, 0), flags));
            Object result = done.get(20, TimeUnit.SECONDS);
            if (result instanceof NBException) throw (NBException) result;
            return (ServiceRegistry) ((Vector) result).get(0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void routeForTwoPlacesComesBackWithManeuvers() throws Exception {
        RouteInfoImpl route = new RouteInfoImpl(route(new PreferenceStoreImpl()));
        ManeuverList maneuvers = route.getManeuverList();
        assertEquals("OR.", maneuvers.getManeuver(0).getCommand());
        assertEquals("TR.L", maneuvers.getManeuver(1).getCommand());
        // a maneuver's distance is that of the road leading to it: 353 m east to the corner, then 289 m north
        assertEquals(353, maneuvers.getManeuver(1).getDistance(), 5);
        assertEquals(642, route.getDistance(), 5);
    }

    @Test
    public void routeSummaryGivesTheServersTotals() throws Exception {
        PreferenceStoreImpl flags = new PreferenceStoreImpl();
        flags.setBoolean(PreferenceStoreImpl.WANT_ROUTE_SUMMARY, true);
        RouteSummaryImpl summary = new RouteSummaryImpl(route(flags).getTrafficService());
        // the stand-in's summary: the rounded length (642.99 m on the engine's sphere) and length / 13.4 m/s
        assertEquals(643, summary.getDistance(), 0);
        assertEquals(48, summary.getTime());
    }

    @Test
    public void slowStretchGivesTheRouteItsTrafficDelay() throws Exception {
        // the stand-in slows the first leg (353 m) to a third of 13.4 m/s: 3 x 353 / 13.4 - 353 / 13.4 = 53 s more
        assertEquals(2 * 353 / 13.4, new RouteInfoImpl(route(new PreferenceStoreImpl())).getDelay(), 1);
    }

    @Test
    public void trafficReachesAManeuverWithoutRoadInfoWhileQaLogging() {
        // QA logging on (the developer options' verbose switch); the maneuver has no current-roadinfo
        TpsElement m = new TpsElement("nav-maneuver"), region = new TpsElement("traffic-region", m), flow = new TpsElement("traffic-flow");
        AttrStrings.setString(m, "command", "TR.L");
        for (String a : new String[] {"distance", "speed", "current-heading", "max-instruction-distance"}) AttrDoubles.setFloat(m, a, 0);
        AttrStrings.setString(region, "location", "L1");
        AttrDoubles.setFloat(region, "start", 0);
        AttrDoubles.setFloat(region, "length", 300);
        TpsElement item = new TpsElement("traffic-flow-item", flow);
        AttrStrings.setString(item, "location", "L1");
        AttrStrings.setString(item, "color", "R");
        LongAttrReader.setDouble(item, "speed", 5);
        LongAttrReader.setDouble(item, "free-flow-speed", 10);
        DebugConfig.errorEnabled = true;
        try {
            RouteManeuver maneuver = new RouteManeuver(m, 0, 0, null, null);
            maneuver.updateTraffic(new TrafficFlowSet(flow));
            assertEquals(60, maneuver.getDistanceToNext(), 0); // 300 m at 5 m/s
        } finally {
            DebugConfig.errorEnabled = false;
        }
    }

    @Test
    public void projectionAlongTheRouteTurnsTheCorner() throws Exception {
        // 400 m from the origin: 353 m east to the corner, then 47 m up the first stretch north
        NavPosition p = new RouteProjector().projectOnRoute(new NavPosition(51.5007, -0.1246), 400,
                route(new PreferenceStoreImpl()).getTrafficService());
        assertEquals(2, p.getStepIndex());
        assertEquals(51.5007 + 47 / 111195.0, p.getX(), 1e-5);
        assertEquals(-0.1195, p.getY(), 1e-9);
    }

    @Test
    public void twoWayPointsWithoutRouteOptionsAreRefused() throws Exception {
        LTKContext context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        List<WayPoint> points = Arrays.asList(new WayPoint(new Place(), false, null), new WayPoint(new Place(), true, null));
        try {
            assertThrows(IllegalArgumentException.class, () -> new RouteRequest(context, points,
                    TransportLoopbackTest.stub(RouteListener.class, (p, m, a) -> null), new Preferences()));
        } finally {
            StandIns.end(context);
        }
    }
}
