package com.jallatro.trafficcarma.data.route;

/**
 * A segment of a key route, between two named cross streets of one road.
 */
public class KeyRouteSegment extends Segment {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String from;
    public String to;
    public Direction direction;
    public String fromNickname;
    public String toNickname;
    public String road;
    public Point fromPoint;
    public Point toPoint;
}
