/*
 * Moves the device into and out of a roadside message's zone and checks the popup that Home shows
 * for it. The test first waits until TIMSLocationService has loaded message 1. It then changes
 * position and polls the window's view tree with `popup` until a TIMSPopup appears or disappears.
 * While the popup is up, it checks the popup's texts and layout. After the device leaves the zone,
 * it checks that the bottom sheet has collapsed. Finally it taps the message's pin on the map
 * surface and waits for the popup to come back.
 */
package com.jallatro.trafficcarma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Point;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.route.RouteScreens;
import com.jallatro.trafficcarma.ui.bottompopup.BottomPopupLayout;
import com.jallatro.trafficcarma.ui.bottompopup.TIMSPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A27: driving into a roadside message's zone shows its TIMS popup on the Home screen, driving out of it removes it. */
@RunWith(RobolectricTestRunner.class)
public class TIMSLocationServiceTest extends RouteScreens {
    @Test
    public void messageShowsInsideItsZone() throws Exception {
        Application app = device();
        at(32.7785, -96.7982); // 200 m south of the Main St work zone
        logIn(app, "driver@example.com");
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // Waiting for message 1 first means the null asserted next comes from the device being
        // outside the zone, not from messages still loading.
        until(() -> TIMSLocationService_.getInstance_(app).getCurrent().getById(1) != null);
        assertNull(popup(home));
        at(32.7803, -96.7982); // driving into it
        until(() -> popup(home) != null);
        assertEquals("Work zone on Main St", ((TextView) popup(home).findViewById(R.id.title)).getText().toString());
        TextView message = popup(home).findViewById(R.id.inner_warning); // the message's own text, over its shield
        // Reading the text only when the view is shown makes a hidden view fail with "(hidden)"
        // instead of passing on its text alone.
        assertEquals("ROAD CONSTRUCTION", message.isShown() ? message.getText().toString() : "(hidden)");
        // getGlobalVisibleRect returns false for a view with no visible area in the window; the
        // resource entry name labels whichever view fails.
        for (int id : new int[] {R.id.title, R.id.closeButton, R.id.inner_warning, R.id.speed_limit_speed, R.id.outter_warning_line_1}) // on screen, with a size
            assertTrue(message.getResources().getResourceEntryName(id), popup(home).findViewById(id).getGlobalVisibleRect(new Rect()));
        Rect text = new Rect(), shield = new Rect(); // the message is drawn on its shield, not beside it
        message.getGlobalVisibleRect(text);
        popup(home).findViewById(R.id.shield).getGlobalVisibleRect(shield);
        // Rect.contains holds only when the text's rectangle lies wholly inside the shield's, and
        // both rectangles are printed on failure.
        assertTrue(shield + " holds " + text, shield.contains(text));
        at(32.7785, -96.7982); // and out again
        until(() -> popup(home) == null);
        assertNull(popup(home));
        assertEquals("the sheet the message opened closes with it", BottomSheetBehavior.STATE_COLLAPSED, ((BottomPopupLayout) home.findViewById(R.id.bottomPopup)).getState());
        // tapping the message's pin on the map shows it too
        Point p = ComtechMapWrapper.INSTANCE.getMapView().getController().getProjection().toScreenLocation(new Coordinates(32.7803, -96.7982));
        // Both events share the down time t; the up event comes 50 ms later, so the pair reads as
        // one short tap.
        long t = SystemClock.uptimeMillis();
        // Touches go to the map view's first child, so the map's own gesture handling receives
        // them.
        View surface = ComtechMapWrapper.INSTANCE.getMapView().getChildAt(0);
        // The tap lands 16 px above the screen point projected from the message's coordinates.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.getX(), p.getY() - 16, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.getX(), p.getY() - 16, 0));
        until(() -> popup(home) != null);
        assertEquals("Work zone on Main St", ((TextView) popup(home).findViewById(R.id.title)).getText().toString());
    }

    /**
     * Depth-first search that returns the first TIMSPopup in child order, or v itself when v is
     * one, else null. The loop runs only for a ViewGroup that isn't a TIMSPopup, so views nested
     * inside a TIMSPopup aren't searched. A child that holds a popup is searched twice: once for
     * the test and once for the return value.
     */
    static TIMSPopup popup(View v) {
        for (int i = 0; v instanceof ViewGroup && !(v instanceof TIMSPopup) && i < ((ViewGroup) v).getChildCount(); i++)
            if (popup(((ViewGroup) v).getChildAt(i)) != null) return popup(((ViewGroup) v).getChildAt(i));
        return v instanceof TIMSPopup ? (TIMSPopup) v : null;
    }

    /**
     * Starts from the decor view so that a popup anywhere in the window is found, not only one
     * inside the content view.
     */
    static TIMSPopup popup(HomeActivity_ home) { return popup(home.getWindow().getDecorView()); }
}
