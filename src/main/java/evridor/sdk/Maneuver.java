/*
 * Read-only view of one route maneuver. It covers the command, road geometry and start and end
 * points, neighbouring signs and lanes, and the speed limit and road class. It also carries
 * distances and time to the next maneuver, traffic color and delay, heading, speed and timestamp.
 * setRoadNumber changes the maneuver, and withShapePoints returns a Maneuver for a given shape
 * point vector.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.nb.data.Polyline2;
import com.jalnetec.nb.data.StreetInfo;
import java.util.Vector;

public interface Maneuver
{
    public abstract String getCommand();

    public abstract boolean isRoundabout();

    public abstract boolean isTunnel();

    public abstract Vector getLanes();
    
    public abstract GuidancePoint getNextSign();
    
    public abstract GuidancePoint getPreviousSign();
    
    public abstract boolean isDestination();

    public abstract Polyline2 getRoad();

    public abstract GeoPoint2 getStartLocation();

    public abstract GeoPoint2 getEndLocation();

    public abstract StreetInfo getStartPoint();

    public abstract StreetInfo getEndPoint();

    public abstract OverheadSign getManeuver();

    public abstract LaneGuidance getSignpost();

    /**
     * A boxed Float, so an implementation can return null.
     */
    public abstract Float getSpeedLimit();

    public abstract short getRoadClass();

    public abstract Vector getShapePoints();

    public abstract double getDistanceToNext();
    
    public abstract double getDistanceRemaining();

    public abstract double getTimeToNext();

    public abstract String getCountryCode();

    public abstract boolean getStackAdvise();
    
    public abstract double getTotalDelay();
    
    public abstract double getHeading();
    
    public abstract long getTimestamp();
    
    public abstract String getTrafficColor();
    
    public abstract double getSpeed();

    public abstract double getDistance();

    public abstract boolean isHighway();
    
    public abstract boolean isValid();

    public abstract void setRoadNumber(String roadNumber);
    
    public abstract Maneuver withShapePoints(Vector shapePoints);
    
}
