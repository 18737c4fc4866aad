/*
 * Plain mutable record of the current navigation session. It holds the route as a ManeuverPoint,
 * flags for calculating, recalculating, on route, tolled and arrived, and the remaining distance
 * and time. The constructor ignores its argument, so every field starts at its default (null,
 * false or 0.0). setRouteFromList is the only method that derives state: it builds a placeholder
 * maneuver from the first list element and marks the state as calculating.
 */
package evridor.sdk;

import com.jalnetec.nb.data.SpeedCamera;
import com.jalnetec.nb.navigation.internal.ManeuverPoint;

import java.util.Vector;

public class NavigationState {
    private ManeuverPoint  route;
    private boolean calculating = false;
    private boolean recalculating;
    private boolean onRoute;
    private boolean tolled;
    private boolean arrived;
    private double  distanceLeft;
    private double  timeLeft;
    
    /**
     * The registry argument is neither stored nor read.
     */
    public NavigationState(ServiceRegistry mapsettings) {
    }

    public ManeuverPoint getRoute() {
        return route;
    }

    public boolean isCalculating() {
        return calculating;
    }

    public boolean isRecalculating() {
        return recalculating;
    }

    public boolean isOnRoute() {
        return onRoute;
    }

    public boolean isTolled() {
        return tolled;
    }

    public boolean hasArrived() {
        return arrived;
    }

    public double getDistanceLeft() {
        return distanceLeft;
    }

    public double getTimeLeft() {
        return timeLeft;
    }

    public void setDistanceLeft(double distanceLeft) {
        this.distanceLeft = distanceLeft;
    }

    /**
     * Does nothing for a null or empty list. Otherwise only the first element is used, and it must
     * be a SpeedCamera or the cast throws ClassCastException.
     */
    public void setRouteFromList(Vector selectedRoute) {
        if (selectedRoute != null && selectedRoute.size() > 0) {
            // Calculating is set before the route is replaced, and this method never clears it
            // again.
            setCalculating(true);
            ManeuverPoint maneuverPoint = new ManeuverPoint();
            // The maneuver gets kind 0 and route and step indexes of -1 rather than real
            // positions; only its edge carries data from the list.
            maneuverPoint.setKind(0);
            maneuverPoint.setRouteIndex(-1);
            maneuverPoint.setStepIndex(-1);
            SpeedCamera sp = (SpeedCamera)selectedRoute.elementAt(0);
            maneuverPoint.setEdge(sp);
            setRoute(maneuverPoint);
        }
    }


    public void setTimeLeft(double timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setRoute(ManeuverPoint route) {
        this.route = route;
    }

    public void setCalculating(boolean calculating) {
        this.calculating = calculating;
    }

    public void setRecalculating(boolean recalculating) {
        this.recalculating = recalculating;
    }

    public void setOnRoute(boolean onRoute) {
        this.onRoute = onRoute;
    }

    public void setTolled(boolean tolled) {
        this.tolled = tolled;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }
}
