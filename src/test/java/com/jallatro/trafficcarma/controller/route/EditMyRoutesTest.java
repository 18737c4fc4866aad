package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.comtechmap.model.MyComtechRoutesRepository;
import com.jallatro.trafficcarma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
/** A16: Edit my routes lists the candidate routes, rows a finger can select that show the selection; editing or deleting one is not offered for these routes. */
@RunWith(RobolectricTestRunner.class)
public class EditMyRoutesTest extends RouteScreens {
    @Test
    public void editRoutes() throws Exception {
        SelectRouteActivity_ a = routes(32.85, -96.77);
        shadowOf(a).clickMenuItem(R.id.edit);
        EditMyRoutesActivity_ e = Robolectric.buildActivity(EditMyRoutesActivity_.class, next(a.getApplication())).setup().get();
        RecyclerView list = e.findViewById(R.id.recycler);
        until(() -> list.getChildCount() > 0);
        assertEquals(MyComtechRoutesRepository.INSTANCE.getRequestedRoutes().size(), list.getAdapter().getItemCount());
        assertTrue(list.getChildAt(0).getHeight() >= 48 * e.getResources().getDisplayMetrics().density); // 48dp to tap
        list.getChildAt(0).performLongClick(); // selected: the action mode opens
        assertNotNull(list.getChildAt(0).getBackground().getCurrent()); // the selected row is marked, the others not
        assertNull(list.getChildAt(1).getBackground().getCurrent());
        Map<String, View> bar = actions(e); // what its bar offers for a route of the user's
        assertEquals(List.of("Edit", "Delete"), List.copyOf(bar.keySet()));
        bar.get("Delete").performClick();
        assertEquals("Delete routes not supported yet for Comtech", ShadowToast.getTextOfLatestToast());
        bar.get("Edit").performClick();
        assertEquals("Edit Routes not supported yet for Comtech", ShadowToast.getTextOfLatestToast());
    }
}
