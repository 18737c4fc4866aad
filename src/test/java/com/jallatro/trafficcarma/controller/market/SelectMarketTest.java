/*
 * Checks that the market-selection screen shows a lock on its location label while the market
 * follows location, and that switching that off and tapping a listed market stores it as the
 * override and makes it current. After login the test waits until the market service holds two
 * markets and then builds the screen. It turns the switch off and lays the list out so its rows
 * exist. It then taps the row tagged 2 and ends the screen before reading the preference and the
 * service.
 */
package com.jallatro.trafficcarma.controller.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A24: while the market follows location a lock shows; with follow-location off, a market picked from GET /v3/markets/all becomes the app's market. */
@RunWith(RobolectricTestRunner.class)
public class SelectMarketTest extends StandIns {
    @Test
    public void pickedMarketBecomesCurrent() throws Exception {
        Application app = device();
        at(32.7767, -96.797); // Dallas
        logIn(app, "driver@example.com");
        until(() -> MarketService_.getInstance_(app).getCurrent() != null && MarketService_.getInstance_(app).getCurrent().size() == 2);
        ActivityController<SelectMarketActivity_> c = Robolectric.buildActivity(SelectMarketActivity_.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recycler);
        // Index 2 of the relative compound drawables is the end drawable; null or empty bounds
        // both fail the next assertion.
        Drawable lock = ((TextView) c.get().findViewById(R.id.selectLocationLabel)).getCompoundDrawablesRelative()[2];
        assertTrue("the lock shows while the market follows location", lock != null && !lock.getBounds().isEmpty());
        c.get().findViewById(R.id.autoLocationSwitch).performClick();
        // A RecyclerView attaches no rows until it is measured and laid out, so these exact 480 by
        // 800 pixel specs are what put the row tagged 2 in place for findViewWithTag.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewWithTag(2).performClick(); // Austin, market 2
        // The activity goes through pause, stop and destroy first, so both checks read what
        // remains after the screen is gone.
        c.pause().stop().destroy();
        assertEquals(Integer.valueOf(2), ApplicationPreferences_.getInstance_(app).getMarketIdOverride());
        until(() -> Integer.valueOf(2).equals(MarketService_.getInstance_(app).getCurrentMarketId()));
        assertEquals(Integer.valueOf(2), MarketService_.getInstance_(app).getCurrentMarketId());
    }
}
