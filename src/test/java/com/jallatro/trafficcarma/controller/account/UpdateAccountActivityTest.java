/*
 * Logs in before each test, then fills in and saves the account screen, checking the traced
 * requests and the credentials AuthService keeps. A changed email must reach the server in a PUT,
 * be followed by a new token request, and become the stored email while the password stays.
 * Mismatched passwords must send no PUT.
 */
package com.jallatro.trafficcarma.controller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.service.AuthService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A7: the account screen sends the changed fields to the API stand-in and keeps the new credentials. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAccountActivityTest extends StandIns {
    /**
     * Static and reassigned after a successful change, so any test that runs later in this class
     * logs in with the address the server now holds.
     */
    static String email = "driver@example.com";
    AuthService auth;

    @Before
    public void logIn() throws Exception {
        auth = StandIns.logIn(device(), email);
    }

    UpdateAccountActivity_ save(String username, String email, String password, String confirm) throws Exception {
        UpdateAccountActivity_ screen = Robolectric.buildActivity(UpdateAccountActivity_.class).setup().get();
        ((EditText) screen.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) screen.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordEditText)).setText(password);
        ((EditText) screen.findViewById(R.id.passwordConfirmEditText)).setText(confirm);
        screen.findViewById(R.id.saveButton).performClick();
        // mismatchedPasswordsSendNothing needs this to return even when the screen stays open.
        until(screen::isFinishing);
        return screen;
    }

    @Test
    public void changedEmailReachesServerAndStaysStored() throws Exception {
        UpdateAccountActivity_ screen = Robolectric.buildActivity(UpdateAccountActivity_.class).setup().get();
        // The screen opens with the logged-in email already filled in.
        assertEquals(email, ((EditText) screen.findViewById(R.id.emailEditText)).getText().toString());
        String changed = "new." + email;
        // Empty password fields leave the password as it was, which is checked below.
        assertTrue(save("driver", changed, "", "").isFinishing());
        // The index of the first PUT with any 2xx status; -1 when there is none.
        int put = requests.indexOf(requests.stream().filter(r -> r.startsWith("PUT /v2/users/me 2")).findFirst().orElse(null));
        assertTrue("requests: " + requests, put >= 0);
        email = changed;
        // the screen logs in again with the new email: the server took it
        assertTrue("requests: " + requests, requests.subList(put, requests.size()).stream().anyMatch(r -> r.startsWith("POST /oauth/access_token 200")));
        assertEquals(changed, auth.getCredentials().email);
        assertEquals("carma123", auth.getCredentials().password);
    }

    @Test
    public void mismatchedPasswordsSendNothing() throws Exception {
        UpdateAccountActivity_ screen = save("driver", email, "secret1", "secret2");
        assertFalse(screen.isFinishing());
        assertTrue("requests: " + requests, requests.stream().noneMatch(r -> r.startsWith("PUT")));
    }
}
