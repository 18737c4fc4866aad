package com.jallatro.trafficcarma.controller.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A9: welcome → login; onboarding → home and work places created (POST /places) → Home. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends StandIns {
    @Test
    public void welcomeThenHomeAndWorkBecomePlaces() throws Exception {
        Application app = device();
        Robolectric.buildActivity(WelcomeActivity_.class).setup().get().findViewById(R.id.startButton).performClick();
        Intent login = next(app);
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra(LoginActivity_.AUTO_LOGIN_EXTRA, true));
        StandIns.logIn(app, "driver@example.com");
        Robolectric.buildActivity(OnboardingIntroActivity_.class).setup().get().findViewById(R.id.continueButton).performClick();
        AddHomeAndWorkActivity_ add = Robolectric.buildActivity(AddHomeAndWorkActivity_.class, next(app)).setup().get();
        pick(add, R.id.homeSelector, "Dallas City Hall");
        pick(add, R.id.workSelector, "Reunion Tower");
        add.findViewById(R.id.continueButton).performClick();
        assertEquals(HomeActivity_.class.getName(), next(app).getComponent().getClassName());
        assertEquals("requests: " + requests, 2, requests.stream().filter(r -> r.startsWith("POST /places 200")).count());
    }
}
