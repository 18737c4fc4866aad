/*
 * Keeps the list of key route pairs shown to the user, each pairing two directions of a route
 * under one name, and merges two sources into it: regular routes downloaded by KeyRouteService and
 * custom routes saved as user states by UserStateService. forceGet fetches both in parallel and
 * reconciles them in place, regular routes first and then custom ones, because filling in
 * half-built custom pairs looks up the regular pairs just rebuilt. Create and remove calls go
 * through UserStateService and then rerun the user-state merge. Every lookup reads the same cached
 * list from getCurrent(), so list order and the selected route id depend on that shared state.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.trafficcarma.data.route.KeyRoute;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.data.route.KeyRouteSegment;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.data.route.RouteStatus;
import com.jallatro.trafficcarma.data.route.Segment;
import com.jallatro.trafficcarma.data.route.UserState;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyRoutePairService extends ApplicationService<IdentityList<String, KeyRoutePair>> {
    private static final Logger log = LoggerFactory.getLogger(KeyRoutePairService.class);

    protected UserStateService userStateService;
    protected KeyRouteService keyRouteService;
    protected MarketService marketService;
    protected ApplicationProperties properties;
    protected RouteUtils routeUtils;

    private String keyRouteAudioUrlTemplate;
    private String customKeyRouteAudioUrlTemplate;
    /**
     * Milliseconds after the last successful fetch beyond which every route is marked stale, set
     * in init to the traffic data lifetime plus staleBuffer.
     */
    private int staleThreshold;
    private static final int staleBuffer = 10000;

    private final String persistenceName = "keyRoutePairs";
    /**
     * Starts at Long.MAX_VALUE so the first forceGet never counts as stale: currentTimeMillis
     * minus MAX_VALUE is negative, never above staleThreshold.
     */
    private long lastFetch = Long.MAX_VALUE;
    /**
     * Market of the previous key route merge; a change makes updateFromKeyRoutes reselect every
     * regular pair.
     */
    private Integer lastDownloadedMarketId;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected void init() {
        // Adds a 10000 ms buffer to the lifetime read from properties, e.g. a lifetime of 60000
        // gives a threshold of 70000 ms.
        staleThreshold = properties.getIntProperty("trafficDataLifetime") + staleBuffer;
        IdentityList<String, KeyRoutePair> data = new IdentityList<>(25);
        cache.initialize(this, persistenceName, Cache.PersistenceType.CACHE_STORAGE, data, properties.getIntProperty("trafficDataLifetime"), true);
        keyRouteAudioUrlTemplate = properties.getProperty("keyRouteAudioUrlTemplate");
        customKeyRouteAudioUrlTemplate = properties.getProperty("customKeyRouteAudioUrlTemplate");
    }

    @SuppressWarnings("WeakerAccess")
    private static void removeBadKeyRoutePairs(IdentityList<String, KeyRoutePair> keyRoutePairs) {
        Iterator<KeyRoutePair> it = keyRoutePairs.iterator();

        while (it.hasNext()) {
            KeyRoutePair keyRoutePair = it.next();
            if (keyRoutePair.route1 == null || keyRoutePair.route2 == null) {
                it.remove();
                log.warn("Removing bad keyroute pair.");
            }
        }
    }

    /**
     * For a custom pair missing one direction, copies that direction from the regular pair that
     * owns the present route's originalId, under the custom pair's name; pairs with no routes, or
     * with no matching regular pair, are removed.
     */
    private void matchOrRemoveBadKeyRoutePairs(IdentityList<String, KeyRoutePair> fromUserStates) {
        Iterator<KeyRoutePair> it = fromUserStates.iterator();

        while (it.hasNext()) {
            boolean removed = false;

            KeyRoutePair keyRoutePair = it.next();
            if (keyRoutePair.route1 == null && keyRoutePair.route2 == null) {
                removed = true;
            } else if (keyRoutePair.route1 == null) {
                KeyRoutePair existing = getCurrentByKeyRouteId(keyRoutePair.route2.originalId);
                if (existing != null) keyRoutePair.route1 = keyRouteService.create(keyRoutePair.route2.name, existing.route1);
                else removed = true;
            } else if (keyRoutePair.route2 == null) {
                KeyRoutePair existing = getCurrentByKeyRouteId(keyRoutePair.route1.originalId);
                if (existing != null) keyRoutePair.route2 = keyRouteService.create(keyRoutePair.route1.name, existing.route2);
                else removed = true;
            }

            if (removed) {
                it.remove();
                log.warn("Removing bad keyroute pair.");
            }
        }
    }

    /**
     * Mutates the cached list in place: prunes regular pairs from another market or whose route1
     * is no longer downloaded, then groups incoming key routes into pairs by name, leaving custom
     * pairs untouched.
     */
    private IdentityList<String, KeyRoutePair> updateFromKeyRoutes(IdentityList<Integer, KeyRoute> keyRoutes) {
        IdentityList<String, KeyRoutePair> current = getCurrent();
        // A null download leaves the list as it was.
        if (keyRoutes == null) return current;

        Integer newCityId = marketService.getCurrentMarketId();

        // check for potentially stale KRPs
        Iterator<KeyRoutePair> it = current.iterator();
        while (it.hasNext()) {
            KeyRoutePair keyRoutePair = it.next();
            if (!keyRoutePair.isCustom) {
                if (!keyRoutePair.getMarketId().equals(newCityId)) it.remove();
                else if (keyRoutes.getById(keyRoutePair.route1.getId()) == null) it.remove();
            }
        }

        // Selects every regular pair when the list is empty after pruning or the market changed;
        // on the first merge lastDownloadedMarketId is null, so every pair starts selected.
        boolean addedKeyRoute = current.isEmpty() || !newCityId.equals(lastDownloadedMarketId);

        lastDownloadedMarketId = newCityId;
        for (KeyRoute keyRoute : keyRoutes) {
            // Pairs are keyed by name, so two key routes sharing a name land in the same pair.
            KeyRoutePair keyRoutePair = current.getById(keyRoute.name);
            if (keyRoutePair == null) {
                keyRoutePair = new KeyRoutePair();
                keyRoutePair.name = keyRoute.name;
                current.add(keyRoutePair);
            }
            try {
                if (addedKeyRoute) keyRoutePair.selected = true;
                // since this method can be called repeatedly the routes are added to the key route pair each time
                keyRoutePair.addRoute(keyRoute);

            } catch (Exception e) {
                log.warn("Failed to add keyroute to keyroute pair {}", keyRoute.name);
                // A route that fails to attach drops its whole pair by name.
                current.remove(keyRoute.name);
            }
        }

        removeBadKeyRoutePairs(current);
        return current;
    }

    /**
     * Reconciles custom pairs with the saved user states: custom pairs whose routes match no user
     * state id are removed, routes in the current market are rebuilt from their user state, and
     * user states with new names become new custom pairs.
     */
    private IdentityList<String, KeyRoutePair> updateFromUserStates(IdentityList<Integer, UserState> userStates) {
        IdentityList<String, KeyRoutePair> current = getCurrent();
        if (userStates == null) return current;

        Iterator<KeyRoutePair> it = current.iterator();
        Integer currentMarketId = marketService.getCurrentMarketId();
        while (it.hasNext()) {
            boolean stillValid = false;

            KeyRoutePair keyRoutePair = it.next();

            if (!keyRoutePair.isCustom) {
                continue;
            }

            for (UserState userState : userStates) {
                if (keyRoutePair.route1.id.equals(userState.id)) {
                    stillValid = true;
                    if (keyRoutePair.route1.marketId.equals(currentMarketId)) {
                        KeyRoute newRoute = keyRouteService.create(userState);
                        // create returns null when the base key route is not cached, in which case
                        // the old route is kept.
                        if (newRoute != null) keyRoutePair.route1 = newRoute;
                    }
                } else if (keyRoutePair.route2.id.equals(userState.id)) {
                    stillValid = true;
                    if (keyRoutePair.route2.marketId.equals(currentMarketId)) {
                        KeyRoute newRoute = keyRouteService.create(userState);
                        if (newRoute != null) keyRoutePair.route2 = newRoute;
                    }
                }
            }

            if (!stillValid) it.remove();
        }

        IdentityList<String, KeyRoutePair> fromUserStates = new IdentityList<>();
        for (UserState userState : userStates) {
            KeyRoutePair existing = current.getById(userState.name);
            // User states whose name already has a pair are skipped, so existing custom pairs are
            // only refreshed, not duplicated.
            if (existing != null) continue;
            existing = fromUserStates.getById(userState.name);
            if (existing == null) {
                existing = new KeyRoutePair();
                existing.isCustom = true;
                existing.name = userState.name;
                fromUserStates.add(0, existing);  // add these to the front of the list so custom keyroutes are on top of regular keyroutes
            }
            existing.addRoute(keyRouteService.create(userState));
        }

        matchOrRemoveBadKeyRoutePairs(fromUserStates);

        // New custom pairs go ahead of every existing pair, in reverse order of the first
        // appearance of their names.
        current.addAll(0, fromUserStates);
        return current;
    }

    /**
     * Compares exact, case-sensitive names across all pairs, custom and regular.
     */
    public boolean isNameUnique(String name) {
        IdentityList<String, KeyRoutePair> all = getCurrent();
        for (KeyRoutePair kRP : all) {
            if (kRP.name.equals(name)) return false;
        }
        return true;
    }

    @Override
    public Single<IdentityList<String, KeyRoutePair>> forceGet() {
        // Before fetching, marks all routes stale when the last success is older than
        // staleThreshold, so the UI can flag old data while the request runs.
        boolean stale = System.currentTimeMillis() - lastFetch > staleThreshold;
        if (stale) setAllStale();

        // Disposes any earlier fetch still in flight so its result cannot merge after this one.
        if (compositeDisposable.size() > 0) compositeDisposable.clear();

        Single<IdentityList<String, KeyRoutePair>> routesObservable = Single.zip(
                keyRouteService.forceGet(), userStateService.forceGet(),
                (keyRoutes, userStates) -> {
                    updateFromKeyRoutes(keyRoutes);
                    updateFromUserStates(userStates);
                    return getCurrent();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess((v) -> {
                    // Runs on the main thread and only on success, so failed fetches leave the
                    // staleness clock unchanged.
                    lastFetch = System.currentTimeMillis();
                })
                .doOnSubscribe(disposable -> {
                    compositeDisposable.add(disposable);
                });

        return routesObservable;
    }

    public KeyRoutePair getCurrentByName(String name) {
        IdentityList<String, KeyRoutePair> all = getCurrent();
        return all.getById(name);
    }

    /**
     * Resolves a key route id to its KeyRoute in KeyRouteService's cache, then to the pair with
     * that route's name; a miss at any step gives null.
     */
    public KeyRoutePair getCurrentByKeyRouteId(Integer id) {
        IdentityList<Integer, KeyRoute> keyRoutes = keyRouteService.getCurrent();
        if (keyRoutes == null)
            return null;

        KeyRoute route = keyRoutes.getById(id);
        if (route == null)
            return null;

        IdentityList<String, KeyRoutePair> keyRoutePairs = getCurrent();
        if (keyRoutePairs == null)
            return null;

        return keyRoutePairs.getById(route.name);
    }

    @SuppressWarnings("WeakerAccess")
    public void persist() {
        onCacheChanged();
        cache.persist();
    }

    private void setAllStale() {
        for (KeyRoutePair keyRoutePair : getCurrent()) {
            keyRoutePair.route1.routeStatus = RouteStatus.STALE;
            keyRoutePair.route2.routeStatus = RouteStatus.STALE;
        }
        onCacheChanged();
    }

    public void setOrder(IdentityList<String, KeyRoutePair> keyRoutePairs) {
        IdentityList<String, KeyRoutePair> current = getCurrent();
        current.setOrder(keyRoutePairs);
    }

    /**
     * Custom pairs are deleted from the user states and the list is reconciled again, which drops
     * the pair; regular pairs are only deselected, since the next download rebuilds them.
     */
    public Completable remove(String name) {
        KeyRoutePair kRP = getCurrentByName(name);

        if (kRP.isCustom) {
            return userStateService.delete(kRP)
                    .doOnComplete(() -> {
                        updateFromUserStates(userStateService.getCurrent());
                        onCacheChanged();
                    });
        }

        kRP.selected = false;
        onCacheChanged();
        return Completable.complete();
    }

    /**
     * Saves a pair as two user states, one per direction, both under userStateName.
     */
    public Completable create(KeyRoutePair keyRoutePair, String userStateName) {
        UserState userState1 = createUserState(keyRoutePair.route1, userStateName);
        UserState userState2 = createUserState(keyRoutePair.route2, userStateName);
        return create(userState1, userState2);
    }

    public Completable create(UserState userState1, UserState userState2) {
        return userStateService.create(userState1, userState2)
                .doOnSuccess((v) -> {
                    // Reconciles from the user states UserStateService now holds, so the new
                    // custom pair appears at the top of the list.
                    updateFromUserStates(userStateService.getCurrent());
                    onCacheChanged();
                }).toCompletable();
    }

    /**
     * Only custom pair names are passed, so a name that matches a regular pair can still be
     * returned.
     */
    public String createUniqueName(String name) {
        List<String> userSuppliedNames = new ArrayList<>();
        for (KeyRoutePair kRP : getCurrent())
            if (kRP.isCustom) userSuppliedNames.add(kRP.name);
        return routeUtils.createUniqueName(userSuppliedNames, name);
    }

    /**
     * Records the base key route id and the ids of selected segments; e.g. segments 11 (selected),
     * 12 (not), 13 (selected) give [11, 13], which KeyRouteService.create later uses to filter
     * segments.
     */
    public UserState createUserState(KeyRoute keyRoute, String name) {
        UserState state = new UserState();
        state.keyRouteId = keyRoute.getId();
        state.name = name;
        state.visibleSegmentIds = new ArrayList<>();
        for (Segment segment : keyRoute.segments) {
            if (segment.selected)
                state.visibleSegmentIds.add(((KeyRouteSegment) segment).id);
        }
        return state;
    }

    /**
     * Scans pairs in list order, checking route1 before route2, and returns the first route whose
     * id matches.
     */
    public KeyRoute getCurrentKeyRoute(Integer id) {
        if (id == null) return null;

        for (KeyRoutePair pair : getCurrent()) {
            if (pair.route1.id.equals(id)) return pair.route1;
            if (pair.route2.id.equals(id)) return pair.route2;
        }

        return null;
    }

    /**
     * Only the id is kept, so getSelectedKeyRoute resolves against the current list and returns
     * null once that route is gone.
     */
    private Integer selectedKeyRouteId;
    public KeyRoute getSelectedKeyRoute() {
        return getCurrentKeyRoute(selectedKeyRouteId);
    }
    public void setSelectedKeyRoute(Route route) {
        if (route == null) selectedKeyRouteId = null;
        else selectedKeyRouteId = route.id;
    }

    /**
     * Finds the pair that owns the route; custom pairs use the custom template, while regular
     * pairs and routes with no owning pair use the regular one, each filled with id, delay, travel
     * time and incident count.
     */
    public String getAudioUrl(KeyRoute keyRoute) {
        if (keyRoute == null) return null;

        KeyRoutePair keyRoutePair = null;
        for (KeyRoutePair pair : getCurrent()) {
            if (pair.getKeyRouteById(keyRoute.id) != null) {
                keyRoutePair = pair;
                break;
            }
        }
        if (keyRoutePair != null && keyRoutePair.isCustom)
            return trafficCarmaService.getRootUrl() + String.format(customKeyRouteAudioUrlTemplate, keyRoute.id,  routeUtils.getDelay(RouteExtensionsKt.Route(keyRoute)), keyRoute.travelTime, keyRoute.incidentCount);

        return trafficCarmaService.getRootUrl() + String.format(keyRouteAudioUrlTemplate, keyRoute.id, routeUtils.getDelay(RouteExtensionsKt.Route(keyRoute)), keyRoute.travelTime, keyRoute.incidentCount);
    }
}
