package com.jallatro.trafficcarma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.data.route.Point;
import com.jallatro.trafficcarma.ui.bottompopup.DSRCPopup;

import java.time.Instant;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.Signals;
import standin.spat.SpatServer;

/** A26: near a signalled intersection, heading in, the SPaT feed's state of its signal shows in the DSRC popup, which goes as the device drives away. */
@RunWith(RobolectricTestRunner.class)
public class DSRCWebSocketServiceTest extends StandIns {
    @BeforeClass
    public static void feed() throws Exception {
        System.setProperty("spatWebSocketUrl", "ws://localhost:" + new SpatServer(api::tokenValid).start(0) + "/spat");
    }

    @Test
    public void countdownShowsNearIntersectionAndGoes() throws Exception {
        Application app = device();
        at(32.78, -96.799); // Main St at Akard St
        logIn(app, "driver@example.com");
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        DSRCWebSocketService dsrc = DSRCWebSocketService_.getInstance_(app);
        SignalIntersectionService signals = SignalIntersectionService_.getInstance_(app);
        until(() -> signals.getCurrent().getById(7001) != null && dsrc.spatWebSocket.isConnected()); // keys set before STOMP's CONNECTED are lost
        here = null; // from now on the drive's fixes only
        SignalLane lane = signals.getCurrent().getById(7001).laneGroups.values().iterator().next().get(0);
        Point out = lane.points.get(1); // on the approach, 60 m out
        TravelModeService travel = TravelModeService_.getInstance_(app);
        drive(travel, out.getLatitude(), out.getLongitude(), lane.averageBearing + 180); // leaving the intersection
        assertNull("a fix heading away does not approach", travel.getApproachingLanes());
        drive(travel, out.getLatitude(), out.getLongitude(), lane.averageBearing);
        until(() -> popup(home) != null && ((TextView) popup(home).findViewById(R.id.label)).getText().length() > 0);
        assertEquals("Main St & Akard St", ((TextView) popup(home).findViewById(R.id.title)).getText().toString());
        assertEquals(lane.signalGroups.keySet().iterator().next(), ((TextView) popup(home).findViewById(R.id.label)).getText().toString());
        assertEquals(View.VISIBLE, popup(home).findViewById(R.id.spatCountDownView1).getVisibility());
        for (int id : new int[] {R.id.title, R.id.closeButton, R.id.spatCountDownView1, R.id.counter}) // on screen, with a size
            assertTrue(popup(home).getResources().getResourceEntryName(id), popup(home).findViewById(id).getGlobalVisibleRect(new Rect()));
        String key = lane.signalGroups.keySet().iterator().next();
        View counter = popup(home).findViewById(R.id.counter); // spatCountDownView1's, under the label read above
        String[] seen = new String[4]; // the feed's whole seconds left in the last second and in this one; the counter's number, and its number a step before
        until(() -> { // read as the counter takes a new message (it keeps a message's number until the next, which may come late in a second); a phase's last second (1) shows 1 with the fault too
            long now = Instant.now().getEpochSecond();
            seen[0] = String.valueOf(Signals.phase(key, Instant.ofEpochSecond(now - 1))[2]);
            seen[1] = String.valueOf(Signals.phase(key, Instant.ofEpochSecond(now))[2]);
            seen[3] = seen[2];
            seen[2] = drawn(counter);
            return seen[3] != null && !seen[2].equals(seen[3]) && !seen[0].equals("1") && !seen[1].equals("1");
        });
        assertTrue(Arrays.toString(seen), seen[2].equals(seen[0]) || seen[2].equals(seen[1]));
        Point stop = lane.points.get(lane.points.size() - 1); // through the intersection and on
        drive(travel, 3 * stop.getLatitude() - 2 * out.getLatitude(), 3 * stop.getLongitude() - 2 * out.getLongitude(), lane.averageBearing);
        until(() -> popup(home) == null);
        assertNull("the popup goes when driving away", popup(home));
    }

    /** Gives the travel service a fix with a bearing and waits for its pass. */
    static void drive(TravelModeService travel, double lat, double lon, double bearing) throws InterruptedException {
        int[] passes = {0};
        ITravelModeObserver pass = new ITravelModeObserver() {
            public void onSelectedRouteChanged(Route route) { }
            public void onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus status) { }
            public void onRouteTrafficChanged(RouteTraffic traffic) { }
            public void onLocationOnRouteChanged(LocationOnRoute locationOnRoute) { passes[0]++; }
        };
        travel.addTravelModeObserver(pass);
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setBearing((float) bearing % 360);
        travel.locationUpdate(l);
        TravelModeIncidentsTest.processed(() -> passes[0] > 0);
        travel.removeTravelModeObserver(pass);
    }

    /** The text the view draws on its canvas (the counter draws its number so). */
    static String drawn(View v) {
        Canvas c = new Canvas();
        v.draw(c);
        return shadowOf(c).getTextHistoryCount() > 0 ? shadowOf(c).getDrawnTextEvent(0).text : "";
    }

    static DSRCPopup popup(View v) {
        for (int i = 0; v instanceof ViewGroup && !(v instanceof DSRCPopup) && i < ((ViewGroup) v).getChildCount(); i++)
            if (popup(((ViewGroup) v).getChildAt(i)) != null) return popup(((ViewGroup) v).getChildAt(i));
        return v instanceof DSRCPopup ? (DSRCPopup) v : null;
    }

    static DSRCPopup popup(HomeActivity_ home) { return popup(home.getWindow().getDecorView()); }
}
