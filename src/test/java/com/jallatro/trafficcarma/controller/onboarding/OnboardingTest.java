/*
 * Walks a first start from the splash to Home, catching each started intent with next and building
 * the next activity from it. It grants location and phone-state permissions up front. Welcome's
 * start button must lead to login with the auto-login extra false. After login, the onboarding
 * intro continues to the home-and-work screen, which must show a fetched bitmap on both labels.
 * Picking two places and continuing must open Home, and the recorded requests must hold exactly
 * two successful POST /places entries.
 */
package com.jallatro.trafficcarma.controller.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.MainActivity_;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A9: a first start goes from the splash to welcome → login; onboarding shows the fetched home and work icons → home and work places created (POST /places) → Home. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends StandIns {
    @Test
    public void welcomeThenHomeAndWorkBecomePlaces() throws Exception {
        Application app = device();
        // Granted before any activity is built, so every screen below starts with these
        // permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        at(32.7767, -96.797);
        Robolectric.buildActivity(MainActivity_.class).setup(); // a first start: the splash ends on Welcome
        Intent welcome = next(app);
        assertEquals(WelcomeActivity_.class.getName(), welcome.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity_.class, welcome).setup().get().findViewById(R.id.startButton).performClick();
        Intent login = next(app);
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        // The default given to getBooleanExtra is true, so this passes only when the intent
        // carries the extra explicitly set to false.
        assertFalse(login.getBooleanExtra(LoginActivity_.AUTO_LOGIN_EXTRA, true));
        Robolectric.buildActivity(LoginActivity_.class, login).setup(); // the login screen takes the partner's first market as default
        StandIns.logIn(app, "driver@example.com");
        Robolectric.buildActivity(OnboardingIntroActivity_.class).setup().get().findViewById(R.id.continueButton).performClick();
        AddHomeAndWorkActivity_ add = Robolectric.buildActivity(AddHomeAndWorkActivity_.class, next(app)).setup().get();
        TextView home = add.findViewById(R.id.homeLabel), work = add.findViewById(R.id.workLabel);
        // Index 0 is the start drawable; the wait ends only once both labels hold a BitmapDrawable
        // there, which is taken as their icons having arrived.
        until(() -> home.getCompoundDrawablesRelative()[0] instanceof BitmapDrawable && work.getCompoundDrawablesRelative()[0] instanceof BitmapDrawable);
        for (TextView label : new TextView[] {home, work}) assertTrue("the fetched icon shows", label.getCompoundDrawablesRelative()[0] instanceof BitmapDrawable && label.getCompoundDrawablesRelative()[0].getBounds().width() > 0);
        pick(add, R.id.homeSelector, "Dallas City Hall");
        pick(add, R.id.workSelector, "Reunion Tower");
        add.findViewById(R.id.continueButton).performClick();
        assertEquals(HomeActivity_.class.getName(), next(app).getComponent().getClassName());
        // The request list goes into the failure message so a wrong count shows what was sent; the
        // prefix matches only status 200.
        assertEquals("requests: " + requests, 2, requests.stream().filter(r -> r.startsWith("POST /places 200")).count());
    }
}
