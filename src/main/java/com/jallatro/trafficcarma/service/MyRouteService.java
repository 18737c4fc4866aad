/*
 * Keeps the routes between a selected start place and end place in a cache that is not persisted,
 * loading them through trafficCarmaService. forceGetInternal asks for routes for a place pair, or
 * empties the list when either place is missing. processNewFetch merges the reply into the cached
 * list and clears it first when the place pair has changed. The getGeometry flag decides whether
 * the next request asks for route points: explicit fetches and failed merges turn it on, and a
 * good merge turns it off, so plain refreshes reuse the points already held. Delete, rename and
 * reorder change the cached list only after the server call completes, then call onCacheChanged.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.data.route.CreateMyRoute;
import com.jallatro.trafficcarma.data.route.MyRoute;
import com.jallatro.trafficcarma.data.route.RouteStatus;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyRouteService extends ApplicationService<IdentityList<Integer, MyRoute>> {
    private static final Logger log = LoggerFactory.getLogger(MyRouteService.class);
    private final String persistenceName = "myRoutes";

    protected TrafficCarmaService trafficCarmaService;
    protected ApplicationProperties properties;
    protected RouteUtils routeUtils;
    private Integer selectedMyRouteId;
    private Place selectedStartPlace;
    private Place selectedEndPlace;
    /**
     * Starting at Long.MAX_VALUE makes now minus lastFetch negative, so routes cannot be marked
     * stale before the first good fetch.
     */
    private long lastFetch = Long.MAX_VALUE;
    /**
     * Compared with a difference of currentTimeMillis values; with trafficDataLifetime at 60000
     * the threshold is 70000, staleBuffer adding ten seconds.
     */
    private int staleThreshold;
    private static final int staleBuffer = 10000;
    private boolean getGeometry;
    /**
     * Message for the IllegalArgumentException raised on a bad download; MyRouteService_ loads it
     * from a string resource.
     */
    String routeDownloadError;
    /**
     * Format template filled by getAudioUrl with route id, delay, travel time and incident count,
     * in that order.
     */
    private String myRouteAudioUrlTemplate;
    private boolean useMockIncidents;

    void afterInject() {
        staleThreshold = staleBuffer + properties.getIntProperty("trafficDataLifetime");
        getGeometry = true;

        // PersistenceType.NONE keeps the routes in memory only.
        cache.initialize(
            this,
            persistenceName,
            Cache.PersistenceType.NONE,
            new IdentityList(),
            properties.getIntProperty("trafficDataLifetime"),
            true);

        myRouteAudioUrlTemplate = properties.getProperty("myRouteAudioUrlTemplate");
        useMockIncidents = false;
    }

    /**
     * Copies the points of the second argument, and of its segments, into the first argument;
     * segments are paired by index up to the shorter count, so 5 against 4 segments copies 4 and
     * logs an error. Different ids fail the assertion.
     */
    private static void updateGeometry(MyRoute myRoute, MyRoute newMyRoute) {
        Assert.assertTrue(newMyRoute.getId().equals(myRoute.getId()));

        myRoute.points = newMyRoute.points;

        int mySegmentCount = myRoute.segments.size();
        int newSegmentCount = newMyRoute.segments.size();

        int minSegmentCount = mySegmentCount > newSegmentCount
            ? newSegmentCount : mySegmentCount;

        if(mySegmentCount != newSegmentCount) {
            log.error("Inconsistent segment sizes.");
        }

        for(int j = 0; j < minSegmentCount; j++) {
            myRoute.segments.get(j).points = newMyRoute.segments.get(j).points;
        }
    }

    /**
     * Replaces each cached route that is also in newList with the new object, copying the old
     * points into it when no geometry was asked for, and removes cached routes missing from
     * newList. It then adds routes that appear only in newList, but only when geometry was asked
     * for; otherwise it returns false. The first pass has already changed the list by then.
     * Example without geometry: cache [1,2,3], newList [3,1,4] leaves [1,3], then route 4 gives
     * false.
     */
    private boolean update(IdentityList<Integer, MyRoute> newList) {
        IdentityList<Integer, MyRoute> list = getCurrent();

        for(int i = 0; i < list.size(); i++) {
            MyRoute myRoute = list.get(i);
            MyRoute newMyRoute = newList.getById(myRoute.getId());

            if(newMyRoute != null) {
                if(!getGeometry) {
                    updateGeometry(newMyRoute, myRoute);
                }

                list.set(i, newMyRoute);
            } else {
                list.remove(i);
                // Removing shifts later routes down one place, so the index goes back to avoid
                // skipping the next route.
                i--;
            }
        }

        for(int i = 0; i < newList.size(); i++) {
            MyRoute newMyRoute = newList.get(i);
            MyRoute myRoute = list.getById(newMyRoute.getId());

            if(myRoute == null) {
                if(getGeometry) {
                    list.add(newMyRoute);
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * When the place pair differs, the list is cleared, so every returned route counts as new;
     * that only merges when geometry was asked for, and otherwise ends in the error below.
     */
    private IdentityList<Integer, MyRoute> processNewFetch(
            IdentityList<Integer, MyRoute> newList, Place startPlace, Place endPlace) {
        if(!Place.equals(startPlace, selectedStartPlace)
                || !Place.equals(endPlace, selectedEndPlace)) {
            getCurrent().clear();

            selectedStartPlace = startPlace;
            selectedEndPlace = endPlace;
        }

        if(!update(newList)) {
            // new routes arrived without geometry; request geometry next time
            getGeometry = true;
            // Thrown inside map, so it reaches subscribers as an error from the Single.
            throw new IllegalArgumentException(routeDownloadError);
        }

        // After a good merge the points are held, so later refreshes ask only for route status.
        if(getGeometry) {
            getGeometry = false;
        }

        lastFetch = System.currentTimeMillis();

        return getCurrent();
    }

    @Override
    public Single<IdentityList<Integer, MyRoute>> forceGet() {
        return forceGetInternal(selectedStartPlace, selectedEndPlace);
    }

    private Single<IdentityList<Integer, MyRoute>> forceGetInternal(Place startPlace, Place endPlace) {
        // Example: threshold 70000 and a last fetch 80 s ago; every route is marked STALE and
        // observers are told before the new request starts.
        if((System.currentTimeMillis() - lastFetch) > staleThreshold) {
            setAllStale();
        }

        // A missing place clears the selection and the list and returns the emptied list with no
        // server call.
        if(startPlace == null || endPlace == null) {
            selectedStartPlace = null;
            selectedEndPlace = null;
            getCurrent().clear();
            return Single.just(getCurrent());
        } else {
            // -1 is sent when no route is selected.
            int selectedId = selectedMyRouteId == null ? -1 : selectedMyRouteId;
            return trafficCarmaService.getMyRoutes(
                    startPlace.id,
                    endPlace.id,
                    selectedId,
                    getGeometry)
                .map(l -> processNewFetch(l, startPlace, endPlace));
        }
    }

    /**
     * Asks for geometry, since the place pair may be new, and notifies observers itself on
     * success.
     */
    public Single<IdentityList<Integer, MyRoute>> forceGet(Place startPlace, Place endPlace) {
        getGeometry = true;
        return forceGetInternal(startPlace, endPlace)
                .doOnSuccess(l -> onCacheChanged());
    }

    /**
     * The server picks the start from the user's coordinates; the first route's start and end
     * addresses become the selected pair. Geometry is requested, so routes for a new pair can be
     * added. An empty reply ends the Single with routeDownloadError.
     */
    public Single<IdentityList<Integer, MyRoute>> forceGetWithFreshStartPlace(
            double userLat,
            double userLng,
            float accuracy,
            Place originalEndPlace)
    {
        Assert.assertNotNull(originalEndPlace);
        getGeometry = true;
        return trafficCarmaService.getFreshStartMyRoutes(
                userLat,
                userLng,
                accuracy,
                originalEndPlace.id,
                getGeometry)
            .map(l -> {
                if(l.isEmpty()) {
                    throw new IllegalArgumentException(routeDownloadError);
                }
                MyRoute route = l.get(0);
                return processNewFetch(l, route.startAddress, route.endAddress);
            })
            .doOnSuccess(l -> onCacheChanged());
    }

    public Completable delete(Integer myRouteId) {
        // The cache is changed only after the server confirms; on error the list stays as it was.
        return trafficCarmaService.deleteMyRoute(myRouteId).doOnComplete(() -> {
            cache.getCurrent().removeById(myRouteId);
            onCacheChanged();
        });
    }

    public Completable updateName(Integer myRouteId, final String name) {
        return trafficCarmaService.updateMyRoute(myRouteId, name).doOnComplete(() -> {
            IdentityList<Integer, MyRoute> list = cache.getCurrent();
            MyRoute myRoute = list.getById(myRouteId);
            myRoute.name = name;
            onCacheChanged();
        });
    }

    /**
     * Each new name is added to existingNames, so later calls in the batch see the names made
     * earlier in it.
     */
    public List<String> createUniqueNames(final String name, int count) {
        final ArrayList<String> newNames = new ArrayList<>(count);
        final ArrayList<String> existingNames = new ArrayList<>(cache.getCurrent().size());

        for(MyRoute u : cache.getCurrent()) {
            existingNames.add(u.name);
        }

        for(int i = 0; i < count; i++) {
            String newName = routeUtils.createUniqueName(existingNames, name);
            newNames.add(newName);
            existingNames.add(newName);
        }

        return newNames;
    }

    public String createUniqueName(final String name) {
        return createUniqueNames(name, 1).get(0);
    }

    public Single<MyRoute> createMyRoute(CreateMyRoute createMyRoute) {
        // always fails the assertion; this path is not meant to be used
        Assert.assertTrue(false);
        return trafficCarmaService.createMyRoute(createMyRoute).doOnSuccess(m -> {
            cache.getCurrent().add(0, m);
            onCacheChanged();
        });
    }

    /**
     * Clears the selection and the routes when the given place is either end of the selected pair.
     */
    public void removeForPlace(Place place) {
        if(Place.equals(place, selectedStartPlace) || Place.equals(place, selectedEndPlace)) {
            selectedStartPlace = null;
            selectedEndPlace = null;
            getCurrent().clear();
            onCacheChanged();
        }
    }

    public MyRoute getCurrentById(Integer otherRouteId) {
        return cache.getCurrent().getById(otherRouteId);
    }

    public void setOrder(IdentityList<Integer, MyRoute> newOrder) {
        getCurrent().setOrder(newOrder);
        onCacheChanged();
    }

    public Place getSelectedStartPlace() { return selectedStartPlace; }
    public Place getSelectedEndPlace() { return selectedEndPlace; }

    public MyRoute getSelectedMyRoute() { return getCurrentById(selectedMyRouteId); }
    /**
     * Only the id is stored; getSelectedMyRoute looks it up in the current list each time, so
     * after a merge replaces the route object the new one is returned.
     */
    public void setSelectedMyRoute(MyRoute otherSelectedRoute) {
        if(otherSelectedRoute == null) {
            selectedMyRouteId = null;
        } else {
            selectedMyRouteId = otherSelectedRoute.id;
        }
    }

    /**
     * Notifies observers even when the list is empty.
     */
    private void setAllStale() {
        IdentityList<Integer, MyRoute> list = getCurrent();
        for(MyRoute route : list) {
            route.routeStatus = RouteStatus.STALE;
        }
        onCacheChanged();
    }

    /**
     * The root URL is joined with the filled template; the argument order must match the
     * template's placeholders.
     */
    public String getAudioUrl(Route parentRoute, RouteTraffic traffic) {
        return trafficCarmaService.getRootUrl() +
            String.format(myRouteAudioUrlTemplate,
                parentRoute.id,
                traffic.delay,
                traffic.travelTime,
                traffic.incidentCount);
    }
}
