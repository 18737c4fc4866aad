package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.ui.route.KeyRouteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
/** A11: from the launcher with a typed login, Just drive shows the market's key routes and the incidents on the map; selecting a key route draws it and shows its summary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JustDriveTest extends RouteScreens {
    @Test
    public void justDrive() throws Exception {
        Application app = device();
        here = new double[] {32.7767, -96.797};
        HomeActivity_ home = launch(app, null);
        RecyclerView list = home.findViewById(R.id.routesRecyclerView);
        until(() -> list.getChildCount() > 0 && drawn("KeyRouteDriveFragment", "incident", true) > 0 && onScreen(list.getChildAt(0)) != null); // the sheet opens once the map is ready
        assertTrue(drawn("KeyRouteDriveFragment", "incident", true) > 0);
        Rect tile = onScreen(list.getChildAt(0)), edit = onScreen(home.findViewById(R.id.editRoutesButton));
        assertTrue(tile != null && edit != null && !Rect.intersects(tile, edit)); // the tile is not under Edit
        ((KeyRouteView) list.getChildAt(0)).onRouteSelection(new PointF(1, 1)); // the pair's first direction
        until(() -> drawn("KeyRouteDriveFragment", "keyRoute", false) > 0 && onScreen(home.findViewById(R.id.titleView)) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.selectedRouteFragment).getVisibility());
        assertEquals("US-75 Northbound", ((TextView) home.findViewById(R.id.titleView)).getText().toString());
        assertNotNull(onScreen(home.findViewById(R.id.titleView)));
    }

    /** Where the view is on screen, whole (null when it is cut or not shown). */
    private static Rect onScreen(View v) {
        Rect r = new Rect();
        return v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight() ? r : null;
    }
}
