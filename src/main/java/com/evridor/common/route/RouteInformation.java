package com.evridor.common.route;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.CardinalDirection;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.ManeuverList;
import com.evridor.common.data.Place;
import com.evridor.common.data.RouteTrafficSegment;
import com.evridor.common.data.TrafficEvent;

import java.util.List;
import java.util.Set;

/**
 * Read-only view of a route. Every member only returns data; nothing here lets a caller change the
 * route.
 */
public interface RouteInformation extends LTKInformation {
    /**
     * Flags reported by getRouteProperties. Because that is a Set, each flag appears at most once,
     * and the interface defines no order for them.
     */
    enum RouteProperty {
        /**
         * These names are public API; renaming or reordering them changes name() and ordinal() for
         * any caller relying on them.
         */
        HOV, HIGHWAY, TOLL_ROAD, FERRY, UNPAVED_ROAD, CONGESTION, ACCIDENT, CONSTRUCTION, ENTERING_COUNTRY, PRIVATE_ROAD, CLOSURE, SEASONAL_CLOSURE
    }

    /**
     * Gets the bounding box of a route.
     * 
     * @return the bounding box of a route
     */
    BoundingBox getBoundingBox();

    /**
     * Gets the delay to the route.
     * 
     * @return the delay to the route
     */
    public double getDelay();

    /**
     * Gets the destination of the route.
     * 
     * @return the destination of the route
     */
    Place getDestination();

    /**
     * Gets the distance of a route.
     * 
     * @return the distance of a route
     */
    double getDistance();

    /**
     * Gets the first major road primary name.
     * 
     * @return the first major road primary name
     */
    String getFirstMajorRoadPrimaryName();

    /**
     * Gets the first major road secondary name.
     * 
     * @return the first major road secondary name
     */
    String getFirstMajorRoadSecondaryName();

    /**
     * Gets the initial guidance in a route
     * @return The guidance message when driving starts
     */
    String getInitialGuidanceFormattedText();

    /**
     * Gets the initial guidance in a route
     * @return The guidance message when driving starts
     */
    String getInitialGuidanceText();

    /**
     * Gets the label point of the route.
     * 
     * @return the label point of the route
     */
    Coordinates getLabelPoint();

    /**
     * Gets the maneuvers of a route.
     * 
     * @return the ManeuverList of a route
     */
    ManeuverList getManeuverList();

    /**
     * Gets the origin of the route.
     * 
     * @return the origin of the route
     */
    Place getOrigin();

    /**
     * Retrieves the path descriptor.
     * 
     * @return the path descriptor
     */
    byte[] getPathDescriptor();

    /**
     * Gets the polyline of a route
     * 
     * @return the Polyline of a route
     */
    Coordinates[] getPolyline();

    /**
     * Get the remaining distance to the destination.
     * 
     * @return the remaining distance to the destination
     */
    public double getRemainingDistance();

    /**
     * Gets the remaining time.
     * 
     * @return the remaining time
     */
    public double getRemainingTime();

    /**
     * Gets a description of the route.
     * 
     * @return the description
     */
    String getRouteDescription();

    /**
     * Gets the route error (informational message).
     * 
     * @return the error code
     */
    public short getRouteError();

    /**
     * Gets the ID of a route.
     * 
     * @return the ID of a route
     */
    byte[] getRouteID();

    /**
     * Gets the route properties
     * 
     * @return the route properties
     */
    Set<RouteProperty> getRouteProperties();

    /**
     * Gets a list containing route segments with traffic condition.
     * 
     * @return The route segment list
     */
    List<RouteTrafficSegment> getRouteTrafficSegment();

    /**
     * Gets the CardinalDirection when navigating starts.
     */
    CardinalDirection getStartupCardinalDirection();

    /**
     * Gets the startup guidance message
     */
    String getStartupGuidanceFormattedText();

    /**
     * Gets the startup guidance message
     */
    String getStartupGuidanceText();

    /**
     * Gets the time of the route.
     * 
     * @return the time of the route
     */
    double getTime();

    /**
     * Gets the traffic information color for a route.
     * 
     * @return the traffic information color for a route
     */
    public String getTrafficColor();

    /**
     * Gets a list containing traffic events.
     * 
     * @return the traffic event list
     */
    List<TrafficEvent> getTrafficEvents();

    /**
     * Gets an array containing the unsupported locales.
     * 
     * @return the unsupported locales array
     */
    String[] getUnsupportedLocales();

    /**
     * Gets a ManeuverList of the remaining maneuvers of a route.
     * 
     * @param currentPosition
     *            Current position
     * 
     * @return the ManeuverList of the remaining maneuvers for the route
     */
    ManeuverList getUpcomingManeuverList(double currentPosition);

    /**
     * Gets the voice file from the route.
     * 
     * @param locale the locale of the voice file
     * @return The voice file data in byte array.
     */
    byte[] getVoiceFile(String locale);
}
