package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.comtechmap.model.MyComtechRoutesRepository;
import com.jallatro.trafficcarma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
/** A16: Edit my routes lists the candidate routes; editing one is not offered for these routes. */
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
        list.getChildAt(0).performLongClick(); // selected: the action mode opens
        e.onActionItemClicked(null, new RoboMenuItem(R.id.edit));
        assertEquals("Edit Routes not supported yet for Comtech", ShadowToast.getTextOfLatestToast());
    }
}
