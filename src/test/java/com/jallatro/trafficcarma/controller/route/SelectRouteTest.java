package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.jallatro.comtechmap.model.MyComtechRoutesRepository;
import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.PageIndicator;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
/** A13: Select route gets routes from the SDK routing, draws them, steps through them, and Go chooses the selected one. */
@RunWith(RobolectricTestRunner.class)
public class SelectRouteTest extends RouteScreens {
    @Test
    public void selectRoute() throws Exception {
        SelectRouteActivity_ a = routes(32.8686, -96.7732); // NorthPark Center: incident 501 lies 9 m off the road there
        assertEquals(View.VISIBLE, a.findViewById(R.id.detailsContainer).getVisibility());
        for (int id : new int[] {R.id.fromButton, R.id.toButton}) { // each place's icon shows beside its name, 48dp high to tap for another place
            TextView place = a.findViewById(id);
            assertTrue(place.getHeight() >= 48 * a.getResources().getDisplayMetrics().density);
            until(() -> place.getCompoundDrawablesRelative()[0] != null);
            assertTrue(place.getCompoundDrawablesRelative()[0].getBounds().width() > 0);
        }
        // alternatives come from the SDK routing, all drawn; Next and Previous step through them
        List<MyRoute> routes = MyComtechRoutesRepository.INSTANCE.getRequestedRoutes();
        assertTrue(routes.size() >= 2);
        assertNotEquals(latitudes(routes.get(0)), latitudes(routes.get(1)));
        assertEquals(routes.size(), drawn("SelectRouteActivity", "routes", false));
        PageIndicator pages = a.findViewById(R.id.page_indicator);
        assertEquals(routes.size(), pages.getPageCount());
        TextView incidents = a.findViewById(R.id.incidentText); // each route shown that passes incident 501 counts it
        Runnable counted = () -> assertEquals(passes501(routes.get(pages.getSelectedIdx())) ? "1 incident" : "0 incidents", incidents.getText().toString());
        assertTrue(routes.stream().filter(SelectRouteTest::passes501).count() >= 2);
        counted.run();
        assertTrue(a.findViewById(R.id.rightButton).getGlobalVisibleRect(new Rect())); // Next and Previous on screen, where a user taps them
        assertTrue(a.findViewById(R.id.leftButton).getGlobalVisibleRect(new Rect()));
        a.findViewById(R.id.rightButton).performClick();
        until(() -> pages.getSelectedIdx() == 1);
        assertEquals(1, pages.getSelectedIdx());
        counted.run();
        a.findViewById(R.id.leftButton).performClick();
        until(() -> pages.getSelectedIdx() == 0);
        a.findViewById(R.id.leftButton).performClick();
        until(() -> pages.getSelectedIdx() == routes.size() - 1);
        assertEquals(routes.size() - 1, pages.getSelectedIdx());
        counted.run();
        a.findViewById(R.id.goButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(routes.size() - 1, (int) MyComtechRoutesRepository.INSTANCE.getSelectedRouteCopy().id);
    }

    private static boolean passes501(MyRoute route) {
        float[] m = new float[1];
        return route.points.stream().anyMatch(p -> { Location.distanceBetween(p.getLatitude(), p.getLongitude(), 32.8365, -96.7733, m); return m[0] < 50; });
    }

    private static List<Double> latitudes(MyRoute route) {
        return route.points.stream().map(Location::getLatitude).collect(Collectors.toList());
    }
}
