package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.TrafficEvent;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.internal.data.TrafficRegion;
import com.jalnetec.nb.internal.data.TrafficReply;

import java.util.Vector;

import evridor.sdk.GeometryAccessor;
import evridor.sdk.RouteInfo2;

/**
 * The trip's traffic state: the congestion regions and incidents that the traffic replies put on
 * the route's maneuvers (positions in metres from the trip start), the events ahead, the upcoming
 * event and the traffic record (reply) that traffic queries refer to.
 */
public class TrafficContext implements GeometryAccessor {
    private final NavContext navContext;
    private TrafficEvent[] eventsAhead;
    private TrafficEvent upcomingEvent;
    private TrafficReply trafficReply;
    private int replyCount;

    public TrafficContext(NavContext navContext) {
        this.navContext = navContext;
    }

    private RouteInfo2 route() { return navContext.getRoute(); }

    /** The congested region of the maneuvers from maneuver on that ends beyond tripDistance (type 31: starts beyond it). */
    private TrafficRegion nextCongestion(int maneuver, double tripDistance, int type, boolean announced, boolean inside) {
        RouteInfo2 route = route();
        int count = route == null ? 0 : route.getSegmentCount();
        for (int i = Math.max(maneuver, 0); i < count; i++) {
            Vector regions = ((RouteManeuver) route.getStep(i)).getTrafficRegions();
            for (int j = 0; regions != null && j < regions.size(); j++) {
                TrafficRegion r = (TrafficRegion) regions.elementAt(j);
                if (!r.isCongested() || (!announced && (type == 32 ? r.isInCongestionAnnounced() : r.isAnnounced())) || r.getEndDistance() <= tripDistance
                        || (type == 31 && r.getStartFromTrip() <= tripDistance) || (inside && r.getStartFromTrip() > tripDistance))
                    continue;
                return r;
            }
        }
        return null;
    }

    public TrafficRegion findCurrentCongestion(int maneuver, double tripDistance, int type, boolean announced, boolean inside) {
        return nextCongestion(maneuver, tripDistance, type, announced, inside);
    }

    public TrafficRegion findCongestion(int maneuver, double tripDistance, int type, boolean announced) {
        return nextCongestion(maneuver, tripDistance, type, announced, false);
    }

    public TrafficRegion getCongestionAt(double tripDistance) {
        return nextCongestion(0, tripDistance, 32, true, false);
    }

    /** An incident's trip position is its latitude field (RoutePlaceMatcher). */
    public TrafficIncident2 findIncident(int maneuver, double tripDistance, boolean ahead, boolean activeOnly) {
        RouteInfo2 route = route();
        int count = route == null ? 0 : route.getSegmentCount();
        for (int i = Math.max(maneuver, 0); i < count; i++) {
            Vector alerts = route.getStep(i).getLanes();
            for (int j = 0; alerts != null && j < alerts.size(); j++) {
                TrafficIncident2 p = (TrafficIncident2) alerts.elementAt(j);
                if ((activeOnly && !p.isActive()) || p.getLatitude() < tripDistance || (ahead && p.getLatitude() == tripDistance))
                    continue;
                return p;
            }
        }
        return null;
    }

    public TrafficIncident2 getIncidentAt(double tripDistance) {
        return findIncident(0, tripDistance, false, false);
    }

    /** Congested regions ending and incidents lying beyond tripDistance, in order along the trip. */
    public TrafficEvent[] getTrafficEvents(double tripDistance) {
        Vector events = new Vector();
        RouteInfo2 route = route();
        int count = route == null ? 0 : route.getSegmentCount();
        for (int i = 0; i < count; i++) {
            Vector regions = ((RouteManeuver) route.getStep(i)).getTrafficRegions();
            for (int j = 0; regions != null && j < regions.size(); j++) {
                TrafficRegion r = (TrafficRegion) regions.elementAt(j);
                if (r.isCongested() && r.getEndDistance() > tripDistance)
                    insert(events, new TrafficEvent(r, route.getManeuver(r.getManeuverNumber()).getEndLocation()));
            }
            Vector alerts = route.getStep(i).getLanes();
            for (int j = 0; alerts != null && j < alerts.size(); j++) {
                TrafficIncident2 p = (TrafficIncident2) alerts.elementAt(j);
                if (p.getLatitude() > tripDistance)
                    insert(events, new TrafficEvent(p));
            }
        }
        TrafficEvent[] result = new TrafficEvent[events.size()];
        events.copyInto(result);
        return result;
    }

    private static void insert(Vector events, TrafficEvent e) {
        int i = events.size();
        while (i > 0 && ((TrafficEvent) events.elementAt(i - 1)).getStartFromTrip() > e.getStartFromTrip())
            i--;
        events.insertElementAt(e, i);
    }

    /** A congestion's announcement data (Announcement marks them announced): the region and the congested ones joining it. */
    public Vector createCongestionData(TrafficRegion congestion) {
        Vector regions = new Vector();
        regions.addElement(congestion);
        TrafficRegion next;
        while ((next = findCongestion(congestion.getManeuverNumber(), congestion.getEndDistance(), 32, true)) != null
                && next.getStartFromTrip() <= congestion.getEndDistance()) {
            regions.addElement(next);
            congestion = next;
        }
        return regions;
    }

    public TrafficEvent[] getAllSteps() { return eventsAhead; }
    public void setEventsAhead(TrafficEvent[] events) { this.eventsAhead = events; }
    public TrafficEvent getUpcomingEvent() { return upcomingEvent; }
    public void setUpcomingEvent(TrafficEvent event) { this.upcomingEvent = event; }

    public boolean hasColoredTraffic() {
        RouteInfo2 route = route();
        int count = route == null ? 0 : route.getSegmentCount();
        for (int i = 0; i < count; i++)
            if (((RouteManeuver) route.getStep(i)).hasColoredTraffic())
                return true;
        return false;
    }

    /** The traffic record of the route reply; traffic queries carry its value. */
    public TrafficReply getTrafficReply() { return trafficReply; }

    public void addReply(TrafficReply reply) {
        trafficReply = reply;
        replyCount++;
    }

    /** A traffic-notify reply: a new record value replaces the kept one; the events ahead are recomputed by the caller. */
    public void processReply(TrafficReply reply) {
        if (reply.getValue() != null)
            trafficReply = reply;
        replyCount++;
    }

    /** The number of traffic replies taken so far, plus offset. */
    public int getQueryId(int offset) { return replyCount + offset; }

    /** Before a reply's incidents are matched to the route: the old ones are dropped. */
    public void beginUpdate() {
        RouteInfo2 route = route();
        int count = route == null ? 0 : route.getSegmentCount();
        for (int i = 0; i < count; i++)
            ((RouteManeuver) route.getStep(i)).clearAlerts();
    }

    /** After a reply's incidents are matched: an upcoming incident no longer on the route is dropped. */
    public void endUpdate() {
        if (upcomingEvent != null && upcomingEvent.getType() == TrafficEvent.TYPE_INCIDENT
                && getIncidentAt(upcomingEvent.getStartFromTrip()) == null)
            upcomingEvent = null;
    }
}
