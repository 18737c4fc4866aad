/*
 * Login, logout, token change and unauthorized callbacks; onLoggedIn has two overloads, one given
 * user information and one given the OAuth client, each with newLogin.
 */
package com.jallatro.trafficcarma.data.iface;

import com.jallatro.trafficcarma.data.account.AccessToken;
import com.jallatro.trafficcarma.data.account.UserClient;
import com.jallatro.trafficcarma.data.account.UserInformation;

public interface IAuthServiceObserver extends IUnauthorizedObserver {
    void onLoggedIn(UserInformation userInformation, boolean newLogin);

    void onLoggedIn(UserClient userClient, boolean newLogin);

    void onLoggedOut();

    void onAccessTokenChange(AccessToken accessToken);
}
