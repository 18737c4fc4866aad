/*
 * Checks the login screen against the local API. open builds it with or without the auto-login
 * extra. logIn fills in the form, taps Log in and waits for Home to start or for a toast. The
 * tests cover typed credentials that reach Home, a wrong password that keeps the form and shows
 * the server's message, and stored credentials from an earlier login that log in with the form
 * hidden.
 */
package com.jallatro.trafficcarma.controller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.HomeActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A3: log in with typed or stored credentials against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandIns {
    Application app;

    @Before
    public void setUp() {
        app = device();
    }

    LoginActivity_ open(boolean autoLogin) {
        // The intent builder carries the auto-login flag the screen reads.
        return Robolectric.buildActivity(LoginActivity_.class, LoginActivity_.intent(app).autoLogin(autoLogin).get()).setup().get();
    }

    /** Types the credentials, taps Log in and waits for Home or an error toast. */
    LoginActivity_ logIn(String email, String password) throws InterruptedException {
        LoginActivity_ login = open(false);
        ((EditText) login.findViewById(R.id.emailTextField)).setText(email);
        ((EditText) login.findViewById(R.id.passwordTextField)).setText(password);
        login.findViewById(R.id.saveButton).performClick();
        // Waits for either result, so success and failure both return promptly.
        until(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return login;
    }

    @Test
    public void typedCredentialsOpenHome() throws Exception {
        logIn("driver@example.com", "carma123");
        // Get, not peek, removes the intent from the queue.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("requests: " + requests, home);
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        // The path is spelled as the server has it.
        assertTrue(asked("POST /users/retreive-client 200") && asked("POST /oauth/access_token 200"));
    }

    @Test
    public void wrongPasswordShowsServersError() throws Exception {
        LoginActivity_ login = logIn("driver@example.com", "wrong");
        assertNotNull("requests: " + requests, ShadowToast.getLatestToast());
        // The toast has a custom view; its text comes from the server's error.
        assertEquals("Invalid email or password", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.content).getVisibility());
        // No screen started after the failure.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedCredentialsLogInAutomatically() throws Exception {
        logIn("driver@example.com", "carma123");
        // Drops the intent and requests of the first login, so the checks below see only the
        // automatic one.
        shadowOf(app).clearNextStartedActivities();
        requests.clear();
        LoginActivity_ login = open(true);
        // The form stays hidden while the stored credentials are used.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.content).getVisibility());
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(HomeActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(asked("POST /oauth/access_token 200"));
    }
}
