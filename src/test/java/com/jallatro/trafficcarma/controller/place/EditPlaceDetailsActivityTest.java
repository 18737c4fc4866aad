/*
 * Adds a place through the editor, checks its icon on the picker and on Home, then deletes it.
 * After login and a known market, it opens Places and starts the editor from the add button, then
 * fills in location and name. In the icon picker it waits for five tiles with bitmaps, clicks the
 * one whose Icon tag has id 5 and hands the picker's result back by hand. Saving must store icon 5
 * and Home's first page must then show one icon tile. Confirming delete must send DELETE and drop
 * the place; iconsShown counts qualifying tiles for the waits and asserts.
 */
package com.jallatro.trafficcarma.controller.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.dialog.ConfirmationDialogFragment;
import com.jallatro.trafficcarma.controller.picker.IconPickerActivity_;
import com.jallatro.trafficcarma.data.place.Icon;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.service.PlaceService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** A21: a place is added from Places with an icon picked from the fetched ones (POST /places), shows there with its icon, and is deleted (DELETE /places/{id}) from its details screen. */
@RunWith(RobolectricTestRunner.class)
public class EditPlaceDetailsActivityTest extends StandIns {
    /** The grid's tiles whose fetched icon shows (a bitmap above the text, with a size). */
    static long iconsShown(ViewGroup grid) {
        long shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Index 1 of the relative compound drawables is the top one; the cast expects every
            // child of the grid to hold a TextView with id tile.
            Drawable icon = ((TextView) grid.getChildAt(i).findViewById(R.id.tile)).getCompoundDrawablesRelative()[1];
            // A bitmap whose bounds are still empty is not counted, so only one that has been
            // given a size counts as shown.
            if (icon instanceof BitmapDrawable && !icon.getBounds().isEmpty()) shown++;
        }
        return shown;
    }

    @Test
    public void placeIsAddedAndDeleted() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        until(() -> MarketService_.getInstance_(app).getCurrentMarketId() != null); // the market after login (the icon images are cached per market)
        ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class).setup();
        home.get().findViewById(R.id.places).performClick();
        // Runs the main looper's pending work so the Places page is in place before its add button
        // is clicked.
        ShadowLooper.idleMainLooper();
        home.get().findViewById(R.id.addPlace).performClick();
        Intent adding = next(app);
        // Home is paused and stopped while the editor and picker run, so that restart and resume
        // later take it through the return to the screen.
        home.pause().stop();
        EditPlaceDetailsActivity_ add = Robolectric.buildActivity(EditPlaceDetailsActivity_.class, adding).setup().get();
        pick(add, R.id.locationSelector, "Klyde Warren Park");
        ((EditText) add.findViewById(R.id.nameView)).setText("Park");
        add.findViewById(R.id.iconButton).performClick();
        Intent choosing = next(app);
        IconPickerActivity_ picker = Robolectric.buildActivity(IconPickerActivity_.class, choosing).setup().get();
        ViewGroup icons = picker.findViewById(R.id.gridView);
        until(() -> icons.getChildCount() == 5 && iconsShown(icons) == 5);
        assertEquals("the fetched icons show", 5, iconsShown(icons));
        // Every tile's tag must be an Icon; only the one with id 5 is clicked, which is the value
        // checked on the saved place below.
        for (int i = 0; i < icons.getChildCount(); i++) if (((Icon) icons.getChildAt(i).getTag()).id == 5) icons.getChildAt(i).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver the picker's result by itself, so its result code is passed
        // to the editor against the same request intent, with no data.
        shadowOf(add).receiveResult(choosing, shadowOf(picker).getResultCode(), null);
        add.findViewById(R.id.saveButton).performClick();
        until(add::isFinishing);
        // The Optional's get throws if no fetched place is named Park, which fails the test there.
        Place park = await(PlaceService_.getInstance_(app).forceGet()).stream().filter(p -> "Park".equals(p.name)).findFirst().get();
        assertEquals(Integer.valueOf(5), park.iconId);
        home.restart().resume();
        // The view pager's first child is the page whose tiles iconsShown counts.
        ViewGroup places = (ViewGroup) ((ViewGroup) home.get().findViewById(R.id.viewPager)).getChildAt(0);
        until(() -> iconsShown(places) == 1);
        assertEquals("Park's tile shows its icon", 1, iconsShown(places));
        EditPlaceDetailsActivity_ delete = Robolectric.buildActivity(EditPlaceDetailsActivity_.class,
                EditPlaceDetailsActivity_.intent(app).place(park).get()).setup().get();
        // The menu item is handed straight to onOptionsItemSelected; only its id matters.
        delete.onOptionsItemSelected(new RoboMenuItem(R.id.deleteButton));
        until(() -> delete.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog") != null);
        ConfirmationDialogFragment confirm = (ConfirmationDialogFragment) delete.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog");
        assertFalse(confirm.getDialog().findViewById(R.id.titleTextView).isShown()); // no title: no empty line above the question
        confirm.getDialog().findViewById(R.id.yesButton).performClick();
        until(delete::isFinishing);
        // Both checks match prefixes: the POST only status 200, the DELETE any status from 200 to
        // 209.
        assertTrue(requests.toString(), asked("POST /places 200") && asked("DELETE /places/" + park.id + " 20"));
        // A fresh forceGet with no match on the id shows the place is gone from what the service
        // returns, not only that the screen closed.
        assertEquals(0, await(PlaceService_.getInstance_(app).forceGet()).stream().filter(p -> p.id.equals(park.id)).count());
    }
}
