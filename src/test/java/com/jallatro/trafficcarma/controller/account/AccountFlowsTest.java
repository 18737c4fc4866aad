/*
 * Runs the account screens against the local API and checks both the screen each one starts and
 * the traced requests. Each test starts logged out. The flows covered are forgot password with a
 * bad and a good address, and creating an account that only goes out after the terms are agreed.
 * The rest are skipping the account for a temporary user, disagreeing with the terms to log out,
 * and the Carma screen showing the server's points.
 */
package com.jallatro.trafficcarma.controller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.controller.onboarding.OnboardingIntroActivity_;
import com.jallatro.trafficcarma.service.AuthService_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A4 forgot password, A5 create account, A6 terms and temporary account, A8 Carma points, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest extends StandIns {
    Application app;

    @Before
    public void setUp() {
        app = device();
        // Logs out, so each test starts with no account.
        AuthService_.getInstance_(app).logout();
    }

    /**
     * Sets the text of the EditText with that id on the screen.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void forgotPasswordSendsOnlyValidEmail() throws Exception {
        ForgotPasswordActivity_ screen = Robolectric.buildActivity(ForgotPasswordActivity_.class).setup().get();
        type(screen, R.id.emailEditText, "driver-at-example");
        screen.findViewById(R.id.sendPasswordButton).performClick();
        // A malformed address makes no request at all.
        assertTrue(requests.isEmpty());
        type(screen, R.id.emailEditText, "driver@example.com");
        screen.findViewById(R.id.sendPasswordButton).performClick();
        assertEquals(LoginActivity_.class.getName(), next(app).getComponent().getClassName());
        // Trace strings read as method, path and status, so the server answered 200.
        assertTrue(asked("POST /users/forgot 200") && screen.isFinishing());
    }

    @Test
    public void newAccountAcceptsTermsAndOnboards() throws Exception {
        CreateAccountActivity_ form = Robolectric.buildActivity(CreateAccountActivity_.class).setup().get();
        type(form, R.id.usernameEditText, "rider");
        type(form, R.id.emailEditText, "rider@example.com");
        type(form, R.id.passwordEditText, "secret1");
        // Matching password and confirmation, so the form moves on.
        type(form, R.id.passwordConfirmEditText, "secret1");
        form.findViewById(R.id.createAccountButton).performClick();
        Intent terms = next(app);
        assertEquals(TermsConditionsActivity_.class.getName(), terms.getComponent().getClassName());
        // The form only opens the terms screen.
        assertTrue(requests.isEmpty()); // nothing is sent before the terms are agreed
        // Agrees on a terms screen started with the intent the form sent.
        Robolectric.buildActivity(TermsConditionsActivity_.class, terms).setup().get().findViewById(R.id.agreeButton).performClick();
        assertEquals(OnboardingIntroActivity_.class.getName(), next(app).getComponent().getClassName());
        // The accept call can finish after onboarding has started, hence the wait.
        until(() -> asked("POST /v2/terms-and-conditions/accept/2 200"));
        assertTrue("requests: " + requests, asked("POST /v2/users/create-client 200") && asked("POST /oauth/access_token 200")
                && asked("POST /v2/terms-and-conditions/accept/2 200"));
        // The new account's email is kept as the stored credentials.
        assertEquals("rider@example.com", AuthService_.getInstance_(app).getCredentials().email);
    }

    @Test
    public void skippingAccountMakesTemporaryUserAndDisagreeLogsOut() throws Exception {
        // Opened with no intent from the form, so agreeing makes a temporary user instead of a new
        // account.
        TermsConditionsActivity_ terms = Robolectric.buildActivity(TermsConditionsActivity_.class).setup().get();
        TextView text = terms.findViewById(R.id.termsConditionsTextView);
        // The terms text arrives from the server after the screen opens.
        until(() -> text.getText().toString().startsWith("TrafficCarma terms"));
        assertTrue(text.getText().toString().startsWith("TrafficCarma terms"));
        terms.findViewById(R.id.agreeButton).performClick();
        assertEquals(OnboardingIntroActivity_.class.getName(), next(app).getComponent().getClassName());
        assertTrue(asked("POST /users/create-temporary-client 200") && AuthService_.getInstance_(app).isTempUser());
        Robolectric.buildActivity(TermsConditionsActivity_.class).setup().get().findViewById(R.id.disagreeButton).performClick();
        Intent login = next(app);
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        // A default of true means this passes only if the extra is present and false.
        assertFalse(login.getBooleanExtra(LoginActivity_.AUTO_LOGIN_EXTRA, true));
        assertFalse(AuthService_.getInstance_(app).isLoggedIn());
    }

    @Test
    public void carmaShowsTheServersPoints() throws Exception {
        StandIns.logIn(app, "driver@example.com");
        TextView points = Robolectric.buildActivity(CarmaActivity_.class).setup().get().findViewById(R.id.carmaScoreTextView);
        // 120 is the points value the server returns for this user.
        until(() -> points.getText().toString().equals("120"));
        assertEquals("120", points.getText().toString());
        assertTrue(asked("GET /v2/users/me?embed=points 200"));
    }
}
