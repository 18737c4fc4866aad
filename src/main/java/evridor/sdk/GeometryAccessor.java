package evridor.sdk;

import com.jalnetec.nb.data.RouteSegment;
import com.jalnetec.nb.data.RouteStep;
import com.jalnetec.nb.data.TrafficIncident2;

import java.util.Vector;

/**
 * Read access to route steps, links, points and segments by index, offset or distance. The plural
 * ByDistance forms return a Vector or an array instead of one item.
 */
public interface GeometryAccessor {
    RouteSegment getPointAt(int i, int j);

    RouteSegment getPointAtOffset(int i, double offset);

    RouteSegment getPointByDistance(double distance);

    Vector getPointsByDistance(double distance);

    RouteStep[] getAllSteps();

    RouteStep getLastStep();

    RouteStep getLinkAt(int i, int j);

    int getLinkCount(int i);

    RouteStep[] getLinksByDistance(double distance);

    TrafficIncident2 getSegmentAt(int i, int j);

    TrafficIncident2 getSegmentAtOffset(int i, double offset);

    TrafficIncident2 getSegmentByDistance(double distance);

    Vector getSegmentsByDistance(double distance);

    RouteStep getStepAt(int i, int j);

    RouteStep getStepAtIndex(int i);

    int getStepCount(int i);

    RouteStep[] getStepsByDistance(double distance);
}
