/*
 * Supplies the logged-in user's information through the shared cache, refreshing it by asking the
 * traffic service for the logged-in user.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.trafficcarma.data.account.UserInformation;
import com.jallatro.trafficcarma.util.ApplicationProperties;

import io.reactivex.Single;

public class UserInformationService
    extends ApplicationService<UserInformation>
{
    private static final String persistenceName = "userInformation";

    // injected services
    ApplicationProperties properties;
    TrafficCarmaService trafficCarmaService;

    /**
     * Needs properties and cache set first; the cache starts from an empty UserInformation with no
     * persistence, and its lifetime comes from the defaultRestLifetime property.
     */
    protected void init() {
        cache.initialize(this, persistenceName, Cache.PersistenceType.NONE, new UserInformation(),
            properties.getIntProperty("defaultRestLifetime"));
    }

    @Override
    public Single<UserInformation> forceGet() {
        return trafficCarmaService.getLoggedInUser();
    }
}
