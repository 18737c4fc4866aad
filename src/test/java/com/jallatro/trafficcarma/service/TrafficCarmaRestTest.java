/*
 * Drives the app's generated REST client, ITrafficCarmaService_, against a local ApiServer through
 * the login sequence. Each test gets a fresh server on a port that server chooses, and tearDown
 * stops it. setUp points the client's root URL at that port and sets the headers the app normally
 * provides. The tests cover three cases: a successful login followed by a user read, a wrong
 * password, and a port where nothing listens.
 */
package com.jallatro.trafficcarma.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.jallatro.trafficcarma.data.account.AccessToken;
import com.jallatro.trafficcarma.data.account.Credentials;
import com.jallatro.trafficcarma.data.account.UserClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

import java.net.ServerSocket;

import standin.api.ApiServer;

/**
 * Login through the app's REST client against the API stand-in: client, password grant, then the
 * user with the bearer token. (A plain Application: the REST client needs none of the app's.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficCarmaRestTest {
    private ApiServer api;
    private ITrafficCarmaService_ service;

    @Before
    public void setUp() throws Exception {
        api = new ApiServer();
        service = new ITrafficCarmaService_(RuntimeEnvironment.getApplication());
        // The port number that start returns becomes part of the root URL, so each test reaches
        // its own server.
        service.setRootUrl("http://localhost:" + api.start(0));
        // as TrafficCarmaService and the Application set them at start: OkHttp takes no null header
        service.setHeader("Authorization", "");
        service.setHeader("Carma-User-Id", "");
        service.setHeader("Android-App-Version", "4.0.6");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Builds the form for an OAuth password grant from the client returned by getUserClient;
     * LinkedMultiValueMap keeps the fields in insertion order.
     */
    private MultiValueMap<String, String> passwordGrant(UserClient client, String password) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", client.email);
        form.add("password", password);
        form.add("client_id", client.clientId);
        form.add("client_secret", client.clientSecret);
        form.add("grant_type", "password");
        return form;
    }

    @Test
    public void logsInAndReadsTheUser() {
        UserClient client = service.getUserClient(new Credentials("driver@example.com", "carma123"));
        AccessToken token = service.getAccessToken(passwordGrant(client, "carma123"));
        assertEquals("Bearer", token.tokenType);
        // The Authorization header must hold the bearer token before getLoggedInUser is called;
        // until then it is empty.
        service.setHeader("Authorization", "Bearer " + token.accessToken);
        // The user comes back under the response's "data" key, and its Carma points are compared
        // with the server's seeded value.
        assertEquals(120, (int) service.getLoggedInUser().get("data").carmaPoints.points);
    }

    @Test
    public void wrongPasswordIsUnauthorized() {
        UserClient client = service.getUserClient(new Credentials("driver@example.com", "carma123"));
        // fail() throws an AssertionError, which the HttpClientErrorException catch does not take,
        // so the test fails if no error is raised.
        try {
            service.getAccessToken(passwordGrant(client, "wrong"));
            fail();
        } catch (HttpClientErrorException e) {
            assertEquals(HttpStatus.UNAUTHORIZED, e.getStatusCode());
        }
    }

    @Test
    public void anUnreachableServerIsAnAccessError() throws Exception {
        int closed;
        // Binding port 0 gets a free port number; closing the socket at once leaves that port with
        // no listener.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        service.setRootUrl("http://localhost:" + closed);
        try {
            service.getUserClient(new Credentials("driver@example.com", "carma123"));
            fail();
        } catch (ResourceAccessException e) { // the connection's error, not a null response
        }
    }
}
