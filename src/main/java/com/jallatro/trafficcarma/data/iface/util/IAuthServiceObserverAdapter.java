/*
 * Gives every IAuthServiceObserver callback an empty body, so a subclass overrides only the events
 * it cares about and silently ignores the rest.
 */
package com.jallatro.trafficcarma.data.iface.util;

import com.jallatro.trafficcarma.data.account.AccessToken;
import com.jallatro.trafficcarma.data.account.UserClient;
import com.jallatro.trafficcarma.data.account.UserInformation;
import com.jallatro.trafficcarma.data.iface.IAuthServiceObserver;

public class IAuthServiceObserverAdapter implements IAuthServiceObserver {
    @Override
    public void onLoggedIn(UserClient userClient, boolean firstRun) {
    }

    @Override
    public void onAccessTokenChange(AccessToken accessToken) {
    }

    /**
     * This second onLoggedIn overload takes UserInformation instead of UserClient. Overriding one
     * overload does not cover the other.
     */
    @Override
    public void onLoggedIn(UserInformation userInfo, boolean firstRun) {
    }

    @Override
    public void onLoggedOut() {
    }

    @Override
    public void onUnauthorized() {
    }
}
