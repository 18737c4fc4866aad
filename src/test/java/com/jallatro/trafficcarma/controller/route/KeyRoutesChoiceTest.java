/*
 * Tests choosing key routes: one pair is toggled off on the select screen, the choice is checked
 * on the grid's tiles and in the pair service after continue, and the edit screen then lists only
 * the chosen pairs and hides one. The select and edit activities share state only through the
 * KeyRoutePairService singleton, whose pairs are force-fetched once the market is known.
 */
package com.jallatro.trafficcarma.controller.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.service.MarketService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** A18: a key route toggled off in Select key routes stays off after continue (Home opens); Edit key routes lists the chosen ones and hides one. */
@RunWith(RobolectricTestRunner.class)
public class KeyRoutesChoiceTest extends StandIns {
    @Test
    public void selectThenHide() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        until(() -> MarketService_.getInstance_(app).getCurrentMarketId() != null);
        KeyRoutePairService pairs = KeyRoutePairService_.getInstance_(app);
        await(pairs.forceGet());
        SelectKeyRoutesActivity_ select = Robolectric.buildActivity(SelectKeyRoutesActivity_.class).setup().get();
        until(() -> select.findViewById(R.id.keyRoutesGridView) != null);
        GridView grid = select.findViewById(R.id.keyRoutesGridView);
        assertEquals(3, grid.getAdapter().getCount()); // Dallas: US-75, I-35E, I-635
        // Clicks by position after scanning for I-635, since the adapter's order is not fixed
        // here; the id argument is the position too.
        for (int i = 0; i < 3; i++) if (((KeyRoutePair) grid.getAdapter().getItem(i)).name.equals("I-635")) grid.performItemClick(null, i, i);
        // Measuring and laying the grid out again at its own size rebinds its tiles after the
        // click, so the check marks reflect the toggle.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        for (int i = 0; i < 3; i++) { // each tile shows whether its route is chosen
            View check = grid.getChildAt(i).findViewById(R.id.checkImageView);
            String route = ((KeyRoutePair) grid.getAdapter().getItem(i)).name;
            // The route name is the message; the expected value is true for every route except
            // I-635.
            assertEquals(route, !route.equals("I-635"), check.isShown() && check.getGlobalVisibleRect(new Rect()));
        }
        select.findViewById(R.id.continueButton).performClick();
        // next(app) is the intent continue started, which must name Home.
        assertEquals(HomeActivity_.class.getName(), next(app).getComponent().getClassName());
        assertFalse(pairs.getCurrentByName("I-635").selected);
        EditKeyRoutesActivity_ edit = Robolectric.buildActivity(EditKeyRoutesActivity_.class).setup().get();
        RecyclerView list = edit.findViewById(R.id.recycler);
        // A fixed 480 by 800 px layout makes the list bind its rows without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Two of the three pairs remain chosen after I-635 was toggled off.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, list.getChildCount()); // rows of their content's height: both show
        list.getChildAt(0).performLongClick();
        assertNotNull(list.getChildAt(0).getBackground().getCurrent()); // the selected row is marked, the other not
        assertNull(list.getChildAt(1).getBackground().getCurrent());
        // Whichever row the long click selected is read back, since the row order is not asserted.
        String hidden = ((EditKeyRoutesAdapter) list.getAdapter()).getSelectedItem().name;
        Map<String, View> bar = RouteScreens.actions(edit); // a market's route is hidden, not deleted
        // The map keeps insertion order, so this checks the order of the items as well as their
        // titles.
        assertEquals(List.of("Edit", "Hide"), List.copyOf(bar.keySet()));
        bar.get("Hide").performClick();
        until(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(pairs.getCurrentByName(hidden).selected);
        // The other chosen route: if US-75 was hidden, I-35E must stay selected, otherwise US-75
        // must.
        assertTrue(pairs.getCurrentByName(hidden.equals("US-75") ? "I-35E" : "US-75").selected);
    }
}
