package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jallatro.comtechmap.model.MyComtechRoutesRepository;
import com.jallatro.trafficcarma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
/** A13: Select route gets routes from the SDK routing, draws them, and Go chooses the selected one. */
@RunWith(RobolectricTestRunner.class)
public class SelectRouteTest extends RouteScreens {
    @Test
    public void selectRoute() throws Exception {
        SelectRouteActivity_ a = routes(32.80, -96.75);
        assertEquals(View.VISIBLE, a.findViewById(R.id.detailsContainer).getVisibility());
        assertTrue(drawn("SelectRouteActivity", "routes", false) > 0);
        a.findViewById(R.id.goButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNotNull(MyComtechRoutesRepository.INSTANCE.getSelectedRouteCopy());
    }
}
