/*
 * Downloads the current market's key routes and keeps them in an in-memory cache that is not
 * persisted, the cache other services read through getCurrentById. Full route geometry is
 * requested only on the first fetch, after a market change, or after a failure; otherwise the
 * download omits geometry and update copies it from cached routes with the same id. create builds
 * custom KeyRoutes by cloning a cached route and reducing it to a user state's visible segments.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.mapcommon.common.incident.LaneType;
import com.jallatro.trafficcarma.data.route.KeyRoute;
import com.jallatro.trafficcarma.data.route.KeyRouteSegment;
import com.jallatro.trafficcarma.data.route.RouteStatus;
import com.jallatro.trafficcarma.data.route.Segment;
import com.jallatro.trafficcarma.data.route.UserState;
import com.jallatro.trafficcarma.data.serialization.SerialClone;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import io.reactivex.Single;

import java.util.ListIterator;

import junit.framework.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KeyRouteService extends ApplicationService<IdentityList<Integer, KeyRoute>> {
    private static Logger log = LoggerFactory.getLogger(KeyRouteService.class);

    protected MarketService marketService;
    protected ApplicationProperties properties;
    protected RouteUtils routeUtils;
    protected TrafficCarmaService trafficCarmaService;

    /**
     * Message of the exception thrown when a download without geometry has a route the cache
     * lacks.
     */
    String routeDownloadError;

    /**
     * Whether the next fetch must ask for geometry; cleared after a successful full fetch and set
     * again on any error.
     */
    private boolean getGeometry;

    private boolean useMockIncidents;
    private final String persistenceName = "keyRoutes";

    protected void init() {
        getGeometry = true;
        cache.initialize(this, persistenceName, Cache.PersistenceType.NONE, new IdentityList<Integer, KeyRoute>(50));
        useMockIncidents = false;
    }

    /**
     * Copies geometry from the cached route onto the incoming one, matching segments by position,
     * so both must list their segments in the same order.
     */
    private void updateGeometry(KeyRoute incomingKeyRoute, KeyRoute currentKeyRoute) {
        Assert.assertTrue(incomingKeyRoute.getId().equals(currentKeyRoute.getId()));

        // now that incoming and current match, update incoming w/ current's geometry
        incomingKeyRoute.points = currentKeyRoute.points;

        for (int j = 0; j < incomingKeyRoute.segments.size(); j++) {
            Segment incomingSegment = incomingKeyRoute.segments.get(j);
            Segment currentSegment = currentKeyRoute.segments.get(j);

            incomingSegment.points = currentSegment.points;
        }
    }

    private boolean update(IdentityList<Integer, KeyRoute> incomingKeyRoutes, boolean doUpdateGeometry) {
        IdentityList<Integer, KeyRoute> currentKeyRoutes = getCurrent();

        for (KeyRoute incomingKeyRoute : incomingKeyRoutes) {
            KeyRoute currentKeyRoute = currentKeyRoutes.getById(incomingKeyRoute.getId());
            // Without geometry, an incoming route missing from the cache cannot be drawn, so the
            // whole update fails.
            if (!doUpdateGeometry && currentKeyRoute == null) return false;
            if (!doUpdateGeometry) updateGeometry(incomingKeyRoute, currentKeyRoute);
        }

        return true;
    }

    @Override
    public Single<IdentityList<Integer, KeyRoute>> forceGet() {
        Integer currentMarketId = marketService.getCurrentMarketId();
        // An empty cache or a cached route from another market forces a geometry download.
        if (getCurrent().isEmpty() || !getCurrent().get(0).marketId.equals(currentMarketId))
            getGeometry = true;

        // Captured before the request so a later change to getGeometry cannot alter how this
        // response is handled.
        final boolean doUpdateGeometry = getGeometry;

        return trafficCarmaService.getKeyRoutes(currentMarketId, doUpdateGeometry)
                .map((incomingKeyRoutes) -> {
                    if (!update(incomingKeyRoutes, doUpdateGeometry)) throw new Exception(routeDownloadError);
                    if (doUpdateGeometry) getGeometry = false;
                    return incomingKeyRoutes;
                }).doOnError((e) -> {
                    // Any failure, including the thrown routeDownloadError, makes the next fetch
                    // request full geometry.
                    getGeometry = true;
                });
    }

    public KeyRoute getCurrentById(Integer id) {
        return cache.getCurrent().getById(id);
    }

    /**
     * Returns null when the base key route is not cached; otherwise clones it, keeps only segments
     * whose id is in visibleSegmentIds (e.g. [5, 7] over segments 5, 6, 7 removes 6), and marks
     * the route closed if a kept segment has an incident blocking all lanes.
     */
    public KeyRoute create(UserState userState) {
        KeyRoute keyRoute = getCurrentById(userState.keyRouteId);
        if (keyRoute == null)
            return null;

        KeyRoute result = SerialClone.clone(keyRoute);
        Assert.assertNotNull(result);

        result.isClosed = false;
        ListIterator<? extends Segment> it = result.segments.listIterator();
        while (it.hasNext()) {
            KeyRouteSegment segment = (KeyRouteSegment) it.next();
            boolean visible = false;
            for (Integer segmentId : userState.visibleSegmentIds) {
                if (segment.id.equals(segmentId)) {
                    visible = true;
                }
            }
            if (!visible) {
                it.remove();
            } else if (segment.incidents != null && !result.isClosed) {
                for (Incident incident : segment.incidents) {
                    if (incident.lanes == LaneType.ALL_LANES)
                        result.isClosed = true;
                }
            }
        }

        result.id = userState.id;
        // originalId keeps the base key route id, which KeyRoutePairService uses to find the
        // matching regular pair.
        result.originalId = userState.keyRouteId;
        result.name = userState.name;
        result.travelTime = userState.travelTime;
        result.normalTravelTime = userState.normalTravelTime;
        result.speedPercent = userState.speedPercent;
        result.audioReportUrl = userState.audioReportUrl;
        result.routeStatus = RouteStatus.forValue(userState.routeStatus.toValue());
        result.incidentCount = userState.incidentCount;

        return result;
    }


    /**
     * Clones a route under a new name with id 0, used to fill a missing direction of a custom
     * pair.
     */
    public KeyRoute create(String name, KeyRoute keyRoute) {

        if (keyRoute == null) return null;

        KeyRoute result = SerialClone.clone(keyRoute);

        Assert.assertNotNull(result);

        result.id = 0;
        result.name = name;

        return result;
    }
}
