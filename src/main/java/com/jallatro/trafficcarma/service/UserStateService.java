/*
 * Keeps the cached list of the user's saved states in step with the traffic service. A refresh
 * fetches the states and keeps only those tied to a key route. Create and delete call the service
 * first, change the cached list only after that call succeeds, and then notify through
 * onCacheChanged.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.data.route.UserState;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ListIterator;

class UserStateService
        extends ApplicationService<IdentityList<Integer, UserState>>
{
    private static final String persistenceName = "userStates";

    // injected services
    TrafficCarmaService trafficCarmaService;

    protected void init() {
        cache.initialize(this, persistenceName, Cache.PersistenceType.NONE, new IdentityList<>());
    }

    @Override
    public Single<IdentityList<Integer, UserState>> forceGet() {
        return trafficCarmaService.getUserStates()
                .map(userStates -> {
                    // User states without a key route are dropped.
                    ListIterator<UserState> usIterator = userStates.listIterator();
                    // Removal goes through the iterator so the list can shrink while it is walked;
                    // for key route ids [5, null, 7] the result holds the states for 5 and 7.
                    while (usIterator.hasNext())
                        if (usIterator.next().keyRouteId == null)
                            usIterator.remove();
                    return userStates;
                });
    }

    private Completable delete(Integer userStateId) {
        return trafficCarmaService.deleteUserState(userStateId)
                .doOnComplete(() -> cache.getCurrent().removeById(userStateId));
    }

    /**
     * Route 2 is handled only after route 1 completes, and a route whose originalId is null is
     * skipped. If the first deletion fails, the second is never attempted and onCacheChanged does
     * not run.
     */
    public Completable delete(KeyRoutePair deletedPair) {
        // The two routes are deleted one after the other
        return (deletedPair.route1.originalId == null ? Completable.complete() : delete(deletedPair.route1.id))
                .andThen(deletedPair.route2.originalId == null ? Completable.complete() : delete(deletedPair.route2.id))
                .doOnComplete(() -> onCacheChanged());
    }

    /**
     * Route 2 is created only after route 1 is stored and added to the cache. If that second call
     * fails, route 1 stays in the cached list but onCacheChanged is not called. The result is the
     * persisted route 2.
     */
    public Single<UserState> create(UserState route1, UserState route2) {
        return trafficCarmaService.createUserState(route1)
                .flatMap(route1Persisted -> {
                    cache.getCurrent().add(route1Persisted);
                    return trafficCarmaService.createUserState(route2);
                })
                .doOnSuccess(route2Persisted -> {
                    cache.getCurrent().add(route2Persisted);
                    onCacheChanged();
                });
    }
}
