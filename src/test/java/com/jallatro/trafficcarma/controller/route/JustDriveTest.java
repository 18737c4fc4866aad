package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.ui.route.KeyRouteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
/** A11: from the launcher with a typed login, Just drive shows the market's key routes and the incidents on the map; selecting a key route draws it and shows its summary. */
@RunWith(RobolectricTestRunner.class)
public class JustDriveTest extends RouteScreens {
    @Test
    public void justDrive() throws Exception {
        Application app = device();
        here = new double[] {32.7767, -96.797};
        HomeActivity_ home = launch(app, null);
        RecyclerView list = home.findViewById(R.id.routesRecyclerView);
        until(() -> list.getChildCount() > 0 && drawn("KeyRouteDriveFragment", "incident", true) > 0);
        assertTrue(drawn("KeyRouteDriveFragment", "incident", true) > 0);
        ((KeyRouteView) list.getChildAt(0)).onRouteSelection(new PointF(1, 1)); // the pair's first direction
        until(() -> drawn("KeyRouteDriveFragment", "keyRoute", false) > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.selectedRouteFragment).getVisibility());
        assertEquals("US-75 Northbound", ((TextView) home.findViewById(R.id.titleView)).getText().toString());
    }
}
