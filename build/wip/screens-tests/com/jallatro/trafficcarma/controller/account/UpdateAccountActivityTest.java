package com.jallatro.trafficcarma.controller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.account.Credentials;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.service.AuthService_;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import standin.api.Http;

/** A7: the account screen sends the changed fields to the API stand-in and keeps the new credentials. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAccountActivityTest {
    static final List<String> requests = new CopyOnWriteArrayList<>();
    static ApiServer api;
    static String email = "driver@example.com";
    Application app;
    AuthService auth;

    @BeforeClass
    public static void server() throws Exception {
        api = new ApiServer();
        System.setProperty("trafficCarmaApiBaseUrl", "http://localhost:" + api.start(0));
        Http.trace = requests::add;
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("");
        shadowOf(tm).setNetworkOperatorName("");
        ComtechMapWrapper.INSTANCE.setApiKey(app, app.getString(R.string.comtech_api_key)); // as the splash screen does
        auth = AuthService_.getInstance_(app);
        boolean[] done = {false};
        auth.login(new Credentials(email, "carma123")).subscribe(() -> done[0] = true);
        until(() -> done[0]);
        requests.clear();
    }

    UpdateAccountActivity_ save(String username, String email, String password, String confirm) throws Exception {
        UpdateAccountActivity_ screen = Robolectric.buildActivity(UpdateAccountActivity_.class).setup().get();
        ((EditText) screen.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) screen.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordEditText)).setText(password);
        ((EditText) screen.findViewById(R.id.passwordConfirmEditText)).setText(confirm);
        screen.findViewById(R.id.saveButton).performClick();
        until(screen::isFinishing);
        return screen;
    }

    @Test
    public void changedEmailReachesServerAndStaysStored() throws Exception {
        UpdateAccountActivity_ screen = Robolectric.buildActivity(UpdateAccountActivity_.class).setup().get();
        assertEquals(email, ((EditText) screen.findViewById(R.id.emailEditText)).getText().toString());
        String changed = "new." + email;
        assertTrue(save("driver", changed, "", "").isFinishing());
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
        UpdateAccountActivity_ screen = save("driver", "driver@example.com", "secret1", "secret2");
        assertFalse(screen.isFinishing());
        assertTrue("requests: " + requests, requests.stream().noneMatch(r -> r.startsWith("PUT")));
    }
}
