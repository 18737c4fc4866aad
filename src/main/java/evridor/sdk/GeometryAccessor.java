package evridor.sdk;

import com.jalnetec.nb.internal.data.TrafficRegion;
import com.jalnetec.nb.data.TrafficEvent;
import com.jalnetec.nb.data.TrafficIncident2;

import java.util.Vector;

/**
 * The trip's traffic on the route (congestion regions, incidents, events ahead) by maneuver and by
 * distance from the trip start. The plural forms return an array instead of one item.
 */
public interface GeometryAccessor {
    TrafficRegion findCurrentCongestion(int maneuver, double tripDistance, int type, boolean announced, boolean inside);

    TrafficRegion findCongestion(int maneuver, double tripDistance, int type, boolean announced);

    TrafficRegion getCongestionAt(double distance);

    void setEventsAhead(TrafficEvent[] events);

    TrafficEvent[] getAllSteps();

    TrafficEvent getUpcomingEvent();

    Vector createCongestionData(TrafficRegion congestion);

    int getQueryId(int offset);

    TrafficIncident2 findIncident(int maneuver, double tripDistance, boolean ahead, boolean activeOnly);

    TrafficIncident2 getIncidentAt(double distance);

    void beginUpdate();

    void setUpcomingEvent(TrafficEvent event);

    void endUpdate();

    boolean hasColoredTraffic();

    TrafficEvent[] getTrafficEvents(double distance);
}
