package com.jallatro.trafficcarma.data.route;

import java.util.List;

/**
 * A market's predefined route in one direction, or a user's copy of part of it (originalId set).
 */
public class KeyRoute extends Route {
    private static final long serialVersionUID = 1L;

    public List<KeyRouteSegment> segments;
    public Direction direction;
    public String iconUrl;
    public Integer marketId;
    public Integer originalId;
    public boolean isClosed;
    public Float speedPercent = 0f;

    public String getIconUrl() {
        return iconUrl;
    }
}
