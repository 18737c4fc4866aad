/*
 * Opens the partner page from Home's drawer on a 360 by 640 dp xhdpi screen and checks four links.
 * After login it waits for a current partner and opens the drawer. It taps the app button, closes
 * the drawer and builds the partner activity from the started intent. Each link, or its overlay
 * when it has one, must be visible and wholly on screen. A click must then start a VIEW intent
 * carrying the expected address.
 */
package com.jallatro.trafficcarma.controller.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.data.partner.Partner;
import com.jallatro.trafficcarma.service.PartnerService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A25: the partner page, opened from Home's drawer, shows the partner's links on a phone's screen and each opens its address in the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PartnerActivityTest extends StandIns {
    @Test
    public void partnerLinksOpen() throws Exception {
        Application app = device();
        at(32.7767, -96.797);
        logIn(app, "driver@example.com");
        until(() -> PartnerService_.getInstance_(app).getCurrent() != null);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // Passing false for animation makes the drawer open and close at once, so no slide has to
        // be waited out.
        drawer.openDrawer(GravityCompat.START, false);
        home.findViewById(R.id.appButton).performClick();
        drawer.closeDrawer(GravityCompat.START, false); // the end of the closing slide
        PartnerActivity_ page = Robolectric.buildActivity(PartnerActivity_.class, next(app)).setup().get();
        Partner partner = PartnerService_.getInstance_(app).getCurrent();
        // Each row pairs a view id with its expected address: two come from the partner object,
        // two from string resources, and the Twitter one is the handle after a fixed prefix.
        Object[][] links = {{R.id.storeLink, partner.androidStoreUrl}, {R.id.websiteLink, app.getString(R.string.partner_website_url)},
            {R.id.twitterLink, "https://twitter.com/" + partner.twitterHandle}, {R.id.facebookButton, app.getString(R.string.partner_facebook_url)}};
        for (Object[] link : links) {
            View shown = page.findViewById((Integer) link[0]), tapped = shown.findViewById(R.id.overlayView); // a link image's tap lands on its overlay
            assertEquals(View.VISIBLE, shown.getVisibility());
            View target = tapped != null ? tapped : shown;
            Rect onScreen = new Rect();
            // getGlobalVisibleRect gives the clipped visible part, so equal width and height mean
            // no edge is cut off; a view sticking one pixel past the 360 dp width fails here.
            assertTrue("whole on the screen: " + shown, target.getGlobalVisibleRect(onScreen) && onScreen.width() == target.getWidth() && onScreen.height() == target.getHeight());
            target.performClick();
            // Robolectric's getNextStartedActivity removes the intent from its queue, so each pass
            // reads only the intent from its own click.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link[1], opened.getDataString());
        }
    }
}
