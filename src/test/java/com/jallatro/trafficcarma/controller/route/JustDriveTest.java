package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;
import com.jallatro.trafficcarma.ui.route.KeyRouteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
/** A11: after a login at the place the login screen fetched, Just drive shows the market's key routes and the incidents on the map; selecting a key route draws it and shows its summary. */
@RunWith(RobolectricTestRunner.class)
public class JustDriveTest extends RouteScreens {
    @Test
    public void justDrive() throws Exception {
        // the user logs in by typing where the login screen's incident service has already fetched
        Application app = device();
        at(32.7767, -96.797);
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, LoginActivity_.intent(app).autoLogin(false).get()).setup().get();
        until(() -> asked("GET /v3/incidentsByRadius"));
        ((EditText) login.findViewById(R.id.emailTextField)).setText("driver@example.com");
        ((EditText) login.findViewById(R.id.passwordTextField)).setText("carma123");
        login.findViewById(R.id.saveButton).performClick();
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, next(app)).setup().get();
        until(ComtechMapWrapper.INSTANCE::isMapReady);
        RecyclerView list = home.findViewById(R.id.routesRecyclerView);
        until(() -> list.getChildCount() > 0 && drawn("KeyRouteDriveFragment", "incident", true) > 0);
        assertTrue(drawn("KeyRouteDriveFragment", "incident", true) > 0);
        ((KeyRouteView) list.getChildAt(0)).onRouteSelection(new PointF(1, 1)); // the pair's first direction
        until(() -> drawn("KeyRouteDriveFragment", "keyRoute", false) > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.selectedRouteFragment).getVisibility());
        assertEquals("US-75 Northbound", ((TextView) home.findViewById(R.id.titleView)).getText().toString());
    }
}
