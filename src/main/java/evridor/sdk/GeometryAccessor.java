package evridor.sdk;

import com.jalnetec.nb.data.RouteSegment;
import com.jalnetec.nb.data.TrafficEvent;
import com.jalnetec.nb.data.TrafficIncident2;

import java.util.Vector;

/**
 * Read access to route steps, links, points and segments by index, offset or distance. The plural
 * ByDistance forms return a Vector or an array instead of one item.
 */
public interface GeometryAccessor {
    RouteSegment getPointAt(int i, int j);

    RouteSegment getPointAtOffset(int i, double offset);

    RouteSegment getCongestionAt(double distance);

    Vector getPointsByDistance(double distance);

    TrafficEvent[] getAllSteps();

    TrafficEvent getUpcomingEvent();

    TrafficEvent getLinkAt(int i, int j);

    int getLinkCount(int i);

    TrafficEvent[] getLinksByDistance(double distance);

    TrafficIncident2 getSegmentAt(int i, int j);

    TrafficIncident2 getSegmentAtOffset(int i, double offset);

    TrafficIncident2 getIncidentAt(double distance);

    Vector getSegmentsByDistance(double distance);

    TrafficEvent getStepAt(int i, int j);

    TrafficEvent getStepAtIndex(int i);

    int getStepCount(int i);

    TrafficEvent[] getTrafficEvents(double distance);
}
