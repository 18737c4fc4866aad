package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.place.Place;

import java.util.List;

/**
 * A route the server found between two of the user's places.
 */
public class MyRoute extends Route {
    private static final long serialVersionUID = 1L;

    public Place startAddress;
    public Place endAddress;
    public List<Segment> segments;
}
