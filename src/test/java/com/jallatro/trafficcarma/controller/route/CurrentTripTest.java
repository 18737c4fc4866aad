package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.widget.TextView;

import com.jallatro.comtechmap.model.MyComtechRoutesRepository;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.MyRouteDriveFragment_;
import com.jallatro.trafficcarma.service.TravelModeService;
import com.jallatro.trafficcarma.service.TravelModeService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
/** A14: Current trip follows the chosen route: fixes along it put the drive on route and bring the route's traffic (ETA; no delay, so no delay dialog), the destination brings the arrival dialog. */
@RunWith(RobolectricTestRunner.class)
public class CurrentTripTest extends RouteScreens {
    @Test
    public void currentTrip() throws Exception {
        SelectRouteActivity_ a = routes(32.79, -96.78);
        a.findViewById(R.id.goButton).performClick();
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        home.findViewById(R.id.currentTrip).performClick();
        until(() -> home.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer) instanceof MyRouteDriveFragment_);
        List<Location> points = MyComtechRoutesRepository.INSTANCE.getSelectedRouteCopy().points;
        Set<Object> status = new HashSet<>();
        for (int i = 0; i < points.size(); i += Math.max(1, points.size() / 10)) { // drive it, a fix every 0.5 s
            at(points.get(i).getLatitude(), points.get(i).getLongitude());
            long end = System.currentTimeMillis() + 500;
            until(() -> System.currentTimeMillis() > end);
            status.add(TravelModeService_.getInstance_(home).getCurrentDriveStatus());
        }
        assertTrue(status.toString(), status.contains(TravelModeService.RouteDriveStatus.ON_ROUTE));
        RouteTraffic traffic = TravelModeService_.getInstance_(home).getCurrentTraffic(); // from the nav session's position updates
        assertTrue(traffic != null && traffic.travelTime > 0 && traffic.delay == 0 && traffic.normalTravelTime.equals(traffic.travelTime));
        assertTrue(((TextView) home.findViewById(R.id.etaView)).getText().toString().startsWith("ETA ")); // the trip's panel
        assertEquals("No delay", ((TextView) home.findViewById(R.id.delayView)).getText().toString());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("delayIncreaseDialog")); // no delay on the route: no delay dialog
        at(points.get(points.size() - 1).getLatitude(), points.get(points.size() - 1).getLongitude());
        until(() -> home.getSupportFragmentManager().findFragmentByTag("ArrivalDialog") != null);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("ArrivalDialog"));
    }
}
