package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;

/**
 * The two directions of a key route, identified by their common name. route1 takes the
 * northbound, westbound or inner loop direction, route2 the other.
 */
public class KeyRoutePair extends DataObject implements IIdentifiable<String> {
    private static final long serialVersionUID = 1L;

    public String name;
    public KeyRoute route1;
    public KeyRoute route2;
    public boolean isCustom;
    public boolean selected;

    @Override
    public String getId() {
        return name;
    }

    /**
     * Puts the route in its direction's place, replacing what was there.
     *
     * @throws IllegalArgumentException when the route has another name than the pair
     */
    public void addRoute(KeyRoute route) {
        if (route == null || !route.name.equals(name)) {
            throw new IllegalArgumentException("Key route does not belong to pair " + name);
        }
        if (route.direction == Direction.NORTHBOUND || route.direction == Direction.WESTBOUND
                || route.direction == Direction.INNERLOOP) {
            route1 = route;
        } else {
            route2 = route;
        }
    }

    public KeyRoute getKeyRouteById(Integer id) {
        if (route1 != null && route1.id.equals(id)) {
            return route1;
        }
        return route2 != null && route2.id.equals(id) ? route2 : null;
    }

    public Integer getMarketId() {
        return route1 != null ? route1.marketId : route2.marketId;
    }

    public String getRouteUrl() {
        return route1 != null ? route1.iconUrl : route2.iconUrl;
    }

    public void toggleSelected() {
        selected = !selected;
    }
}
