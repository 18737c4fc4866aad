/*
 * Checks A1's country gate with a location outside the accepted list, reusing MainActivityTest's
 * servers, setup and helpers through its static members. The test grants the location prompt at
 * TORONTO, takes the dialog shown there and checks its title and message. It then empties the
 * started-activity queue to show that Login never opened.
 */
package com.jallatro.trafficcarma.controller;

import static com.jallatro.trafficcarma.controller.MainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1's country gate, in a JVM of its own: the map wrapper keeps the location provider of the JVM's first test. */
@RunWith(RobolectricTestRunner.class)
public class CountryGateTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the whole class; the server handles live in MainActivityTest's statics,
        // such as api.
        MainActivityTest.servers();
    }

    @Before
    public void setUp() throws Exception {
        // Runs through a throwaway instance because that setup is an instance method; what this
        // test reads afterwards comes from MainActivityTest's statics.
        new MainActivityTest().setUp();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void countryOutsideTheListShowsDialog() throws Exception {
        answer(TORONTO, PackageManager.PERMISSION_GRANTED);
        AlertDialog d = dialog(TORONTO);
        assertEquals(app.getString(R.string.invalid_location_title), shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().contains("Toronto"));
        // Takes queued starts until none are left. A start with no component, such as an implicit
        // intent, compares as null and passes; any start of LoginActivity_ fails.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertNotEquals(LoginActivity_.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
    }
}
