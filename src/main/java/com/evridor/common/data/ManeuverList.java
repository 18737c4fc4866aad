package com.evridor.common.data;

import com.evridor.common.route.RouteInformation;

import java.util.Vector;

/**
 * A list of maneuvers for the route
 */
public class ManeuverList
{
    private Vector maneuvers;
    private RouteInformation routeInformation = null;

    /**
     * Initialise the maneuver list
     * @param inputManeuvers the vector of maneuvers
     * @throws IllegalArgumentException in case the input vector is null
     */
    public ManeuverList(Vector inputManeuvers, RouteInformation richManeuverList) throws IllegalArgumentException
    {
       // The vector is kept by reference, not copied. Its elements must be Maneuver objects, or
       // getManeuver throws ClassCastException.
       if (inputManeuvers == null)
        {
            throw new IllegalArgumentException("maneuvers is null");
        }
        this.maneuvers = inputManeuvers;
        this.routeInformation = richManeuverList;
    }

    /**
     * Returns the destination place information
     * @return the destination information
     */
    public Place getDestination()
    {
        return (routeInformation != null ? routeInformation.getDestination() : null);
    }

    /**
     * Returns a maneuver
     * @see Maneuver
     * @param index the number of the maneuver 0 is the first
     * @return the specific maneuver
     * @throws IndexOutOfBoundsException index out of reach of the array
     */
    public Maneuver getManeuver(int index) throws IndexOutOfBoundsException
    {
        // Valid indexes are 0 to size-1. An empty list rejects every index.
        if (index >= maneuvers.size() || index < 0)
        {
            throw new IndexOutOfBoundsException("maneuver index is out of bounds");
        }
        return (Maneuver)maneuvers.elementAt(index);
    }

    /**
     * Returns the total number of maneuvers
     * @return the maneuvers number
     */
    public int getNumberOfManeuvers()
    {
        return maneuvers.size();
    }


    /**
     * Returns the origin place information
     * @return the origin information
     */
    public Place getOrigin()
    {
        return (routeInformation != null ? routeInformation.getOrigin() : null);
    }

    /**
     * Returns the total traffic delay associated to these maneuvers
     * @return total traffic delay
     */
    public double getTotalDelay()
    {
        // Route-level information takes precedence. Only when it is absent are the per-maneuver
        // delays summed, which gives 0 for an empty list.
        if (routeInformation != null)
        {
            return routeInformation.getDelay();
        }

        double totalDelay = 0;
        int maneuversNumber = getNumberOfManeuvers();
        for (int i=0; i<maneuversNumber; i++)
        {
            totalDelay += getManeuver(i).getTrafficDelay();
        }
        return totalDelay;
    }

    /**
     * Returns the trip total Distance associated to these maneuvers
     * @return the trip totalDistance
     */
    public double getTotalDistance()
    {
        // There is no per-maneuver fallback here. Without route information the distance is 0.
        return  (routeInformation != null ? routeInformation.getDistance() : 0);
    }

    /**
     * Returns the trip total time associated to these maneuvers
     * @return the trip total time
     */
    public double getTotalTripTime()
    {
        // Prefers the route-level time. Otherwise it sums each maneuver's getTime.
        if (routeInformation != null)
        {
            return routeInformation.getTime();
        }

        double tripTime = 0;
        int maneuversNumber = getNumberOfManeuvers();
        for (int i=0; i<maneuversNumber; i++)
        {
            tripTime += getManeuver(i).getTime();
        }
        return tripTime;
    }

    /**
     * Bounding box containing the route
     * @return a BoundingBox object
     */
    public BoundingBox routeBoundingBox()
    {
        return (routeInformation != null ? routeInformation.getBoundingBox() : null);
    }
}
