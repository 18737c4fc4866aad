/*
 * Keeps the login state on top of TrafficCarmaService, which holds the client and the access
 * token; this class keeps only the loaded user, the refreshing flag and the observer list. Each
 * way in (login, temporaryLogin, createAccount) gets a client, has getAccessToken store it and the
 * token, writes the credentials to the "auth" preferences and then calls onLoggedIn. afterInject
 * has to run once trafficCarmaService is set, or 401s never reach onUnauthorized. The storing and
 * notifying steps inside the returned Completables run only when a caller subscribes.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallatro.trafficcarma.data.account.AccessToken;
import com.jallatro.trafficcarma.data.account.AccessTokenParams;
import com.jallatro.trafficcarma.data.account.CreateAccountParams;
import com.jallatro.trafficcarma.data.account.Credentials;
import com.jallatro.trafficcarma.data.account.PasswordResetParams;
import com.jallatro.trafficcarma.data.account.StatusMessage;
import com.jallatro.trafficcarma.data.account.UpdateChannelId;
import com.jallatro.trafficcarma.data.account.UserClient;
import com.jallatro.trafficcarma.data.account.UserInformation;
import com.jallatro.trafficcarma.data.iface.IAuthServiceObserver;
import com.jallatro.trafficcarma.data.iface.IUnauthorizedObserver;
import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the user in and out: a client is fetched for the credentials, a password grant turns it into
 * an access token, and the credentials are kept for the next automatic login. A 401 first tries to
 * refresh the token; if that fails the observers hear onUnauthorized.
 */
public class AuthService implements IUnauthorizedObserver {

    private static Logger log = LoggerFactory.getLogger(AuthService.class);
    /**
     * Keys of the "auth" preferences; TEMP is true only when the stored credentials came from
     * temporaryLogin.
     */
    private static final String PREFS = "auth", EMAIL = "email", USERNAME = "username", PASSWORD = "password", TEMP = "tempUser";

    protected Context context;
    protected TrafficCarmaService trafficCarmaService;

    /**
     * A plain list, so an observer added twice hears each event twice; every notify loop walks a
     * copy, so an observer may add or remove itself while being called.
     */
    private ArrayList<IAuthServiceObserver> observers = new ArrayList<>();
    /**
     * Set only by a successful login; temporaryLogin and createAccount set it to null and logout
     * clears it.
     */
    private UserInformation loggedInUser;
    /**
     * True only while refreshToken runs, so a 401 raised by the refresh itself does not start a
     * second refresh.
     */
    private boolean refreshing;

    /**
     * Needs trafficCarmaService already set; it registers this object for the 401 callbacks.
     */
    protected void afterInject() {
        trafficCarmaService.addUnauthorizedObserver(this);
    }

    public Completable login(Credentials credentials) {
        return trafficCarmaService.getUserClient(credentials)
                .flatMap(userClient -> getAccessToken(userClient, credentials.password))
                .flatMap(accessToken -> trafficCarmaService.getLoggedInUser())
                .doOnSuccess(user -> {
                    Credentials previous = getCredentials();
                    boolean newLogin = previous == null || !Objects.equals(previous.email, credentials.email);
                    // Stored as a full user, so a login after temporaryLogin clears the TEMP flag.
                    storeCredentials(credentials, false);
                    loggedInUser = user;
                    trafficCarmaService.setUserId(Objects.toString(user.id, null));
                    registerChannel();
                    for (IAuthServiceObserver observer : new ArrayList<>(observers)) {
                        observer.onLoggedIn(user, newLogin);
                    }
                })
                .toCompletable();
    }

    /**
     * Logs in with a client the server makes up, which is kept like the credentials of a user.
     */
    public Completable temporaryLogin() {
        // The token is asked for with the password that came with the new client, and the
        // credentials are stored, flagged temporary, only after the token arrives, so a failed
        // grant stores nothing.
        return trafficCarmaService.createTemporaryClient()
                .flatMap(client -> getAccessToken(client, client.password).map(token -> {
                    Credentials credentials = new Credentials(client.email, client.password);
                    credentials.username = client.username;
                    storeCredentials(credentials, true);
                    return client;
                }))
                .doOnSuccess(this::onNewClient)
                .toCompletable();
    }

    public Completable createAccount(CreateAccountParams params) {
        // Same order as temporaryLogin, but the password comes from params and the credentials are
        // stored as a full user.
        return trafficCarmaService.createClient(params)
                .flatMap(client -> getAccessToken(client, params.password).map(token -> {
                    Credentials credentials = new Credentials(params.email, params.password);
                    credentials.username = params.username;
                    storeCredentials(credentials, false);
                    return client;
                }))
                .doOnSuccess(this::onNewClient)
                .toCompletable();
    }

    /**
     * Turns the current (temporary) account into one with the given name, email and password.
     */
    public Completable updateAccount(CreateAccountParams params) {
        return trafficCarmaService.updateAccount(params)
                .doOnComplete(() -> {
                    Credentials credentials = new Credentials(params.email, params.password);
                    credentials.username = params.username;
                    storeCredentials(credentials, false);
                });
    }

    public Single<StatusMessage> sendForgotPasswordEmail(PasswordResetParams params) {
        return trafficCarmaService.sendForgotPasswordEmail(params);
    }

    /**
     * Drops the token and the client; the stored credentials stay for the next automatic login.
     */
    public void logout() {
        // Goes through setAccessToken, so observers get onAccessTokenChange(null) before
        // onLoggedOut.
        setAccessToken(null);
        trafficCarmaService.setUserClient(null);
        loggedInUser = null;
        for (IAuthServiceObserver observer : new ArrayList<>(observers)) {
            observer.onLoggedOut();
        }
    }

    public void clearCachedCredentials() {
        // Removes every key, TEMP included, so getCredentials returns null afterwards.
        prefs().edit().clear().apply();
    }

    public Credentials getCredentials() {
        SharedPreferences prefs = prefs();
        // Only the email key decides; username and password may still come back null.
        if (!prefs.contains(EMAIL)) {
            return null;
        }
        Credentials credentials = new Credentials(prefs.getString(EMAIL, null), prefs.getString(PASSWORD, null));
        credentials.username = prefs.getString(USERNAME, null);
        return credentials;
    }

    public boolean isLoggedIn() {
        // Depends only on the token in TrafficCarmaService, so a temporary login counts and
        // loggedInUser may still be null.
        return trafficCarmaService.getAccessToken() != null;
    }

    public boolean isTempUser() {
        return prefs().getBoolean(TEMP, false);
    }

    public AccessToken getCurrentAccessToken() {
        return trafficCarmaService.getAccessToken();
    }

    public UserInformation getLoggedInUser() {
        return loggedInUser;
    }

    public void addObserver(IAuthServiceObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(IAuthServiceObserver observer) {
        observers.remove(observer);
    }

    /**
     * Runs on the thread of the failed call. A 401 that the refresh itself gets comes back here
     * while refreshing and is left to the failed refresh below.
     */
    @Override
    public synchronized void onUnauthorized() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        try {
            // Without a client or an old token there is nothing to refresh, so control falls
            // through to notifyUnauthorized.
            if (trafficCarmaService.getUserClient() != null && trafficCarmaService.getAccessToken() != null) {
                // On success the return skips notifyUnauthorized; the finally block still clears
                // refreshing first.
                setAccessToken(trafficCarmaService.refreshToken());
                return;
            }
        } catch (Exception ex) {
            log.info("Access token refresh failed", ex);
        } finally {
            refreshing = false;
        }
        notifyUnauthorized();
    }

    protected void notifyUnauthorized() {
        for (IAuthServiceObserver observer : new ArrayList<>(observers)) {
            observer.onUnauthorized();
        }
    }

    private Single<AccessToken> getAccessToken(UserClient userClient, String password) {
        // The client is set before the request and stays set even when the grant fails.
        trafficCarmaService.setUserClient(userClient);
        AccessTokenParams params = new AccessTokenParams();
        params.email = userClient.email;
        params.password = password;
        params.clientId = userClient.clientId;
        params.clientSecret = userClient.clientSecret;
        params.grantType = "password";
        return trafficCarmaService.getAccessToken(params).doOnSuccess(this::setAccessToken);
    }

    private void setAccessToken(AccessToken accessToken) {
        trafficCarmaService.setAccessToken(accessToken);
        for (IAuthServiceObserver observer : new ArrayList<>(observers)) {
            observer.onAccessTokenChange(accessToken);
        }
    }

    private void onNewClient(UserClient client) {
        // The new client stands in for the user in onLoggedIn, always as a new login; loggedInUser
        // stays null until a later login.
        loggedInUser = null;
        registerChannel();
        for (IAuthServiceObserver observer : new ArrayList<>(observers)) {
            observer.onLoggedIn(client, true);
        }
    }

    /**
     * Tells the server where to push to, once push has a channel.
     */
    private void registerChannel() {
        String channelId = UAirshipWrapper.getChannelId();
        // Without a channel no request is made; the update is fired without waiting, and its
        // result and errors are ignored.
        if (channelId != null) {
            trafficCarmaService.updateAccount(new UpdateChannelId(channelId)).subscribe(() -> {}, e -> {});
        }
    }

    private void storeCredentials(Credentials credentials, boolean tempUser) {
        // apply writes to disk later, but reads through prefs() in this process see the new values
        // at once.
        prefs().edit().putString(EMAIL, credentials.email).putString(USERNAME, credentials.username)
                .putString(PASSWORD, credentials.password).putBoolean(TEMP, tempUser).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
