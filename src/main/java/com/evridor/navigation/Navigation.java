package com.evridor.navigation;

import com.evridor.common.InvocationContext;
import com.evridor.common.LTKContext;
import com.evridor.common.data.Location;
import com.evridor.common.data.POI;
import com.evridor.common.data.Place;
import com.evridor.common.data.RouteOptions;
import com.evridor.common.data.TrafficEvent;
import com.evridor.common.route.RouteInformation;
import com.evridor.navigation.data.WayPoint;
import com.evridor.navigation.event.listeners.AnnouncementListener;
import com.evridor.navigation.event.listeners.EnhancedStartupListener;
import com.evridor.navigation.event.listeners.LaneGuidanceListener;
import com.evridor.navigation.event.listeners.NavigationUpdateListener;
import com.evridor.navigation.event.listeners.RoadSignListener;
import com.evridor.navigation.event.listeners.SessionListener;
import com.evridor.navigation.event.listeners.SpecialRegionListener;
import com.evridor.navigation.event.listeners.SpeedLimitListener;
import com.evridor.navigation.event.listeners.TrafficListener;
import com.evridor.navigation.internal.NavigationImpl;
import com.evridor.navigation.model.listeners.ManeuverUpdateListener;
import com.evridor.navigation.model.listeners.NavEventListener;
import com.evridor.navigation.model.listeners.PositionUpdateListener;

import java.util.List;

/**
 * Entry point for a navigation session. Every static factory here, and NavigationBuilder.build(),
 * returns a NavigationImpl. Listener add and remove methods come in pairs, one pair per event
 * type.
 */
public abstract class Navigation
{
    /**
     * Starts planning a route from the given location.
     * 
     * @param location the starting {@link com.evridor.common.data.Location}.
     */
    public abstract void startPlanRoute(Location location);
    
    /**
     * Retrieves traffic events on the route.
     * 
     * @return List<TrafficEvent> List of TrafficEvent on the route.
     */
    public abstract List<TrafficEvent> getTrafficEvents();
    
    /**
     * Indicates whether session is paused or not.
     * 
     * @return boolean
     */
    public abstract boolean isPaused();
    
    /**
     * <br>
     * <p> This method pauses the Navigation. </p>
     */
    public abstract void pauseSession();
    
    /**
     * Updates the given location.
     * 
     * @param location
     */
    public abstract void updatePosition(Location location);

    
    /**
     * Selects the given route as the active route for navigation.
     * 
     * @param route
     * @return boolean 
     */ 
    public abstract boolean setActiveRoute(RouteInformation route);

    /**
     * Performs a detour using the given route options.
     */
    public abstract void doDetour(RouteOptions calcRouteOptions);

    /**
     * Cancels the detour.
     */
    public abstract void cancelDetour();

    /**
     * Recalculates Navigation route for the given route options.
     * 
     * @param calcRouteOptions Route Options for route calculation.
     */
    public abstract void recalculate(RouteOptions calcRouteOptions);
    
    /**
     * Recalculates Navigation route.
     */
    public abstract void recalculate();

    
    /**
     * <br>
     * <p> Performs a detour. </p>
     */
    public abstract void doDetour();
    
    
    /**
     * <br>
     * <p> This method resumes the navigation session </p>
     */
    public abstract void resumeSession();

    /**
     * Forces an announcement of the next maneuver instructions.
     */
    public abstract void announce();
    
    /**
     * Forces an announcement for the given maneuver.
     * 
     * @param numberOfListToSkip
     */
    public abstract void announce(int numberOfListToSkip);
    
    /**
     * Forces an announcement for the given maneuver of the given route.
     * 
     * @param listOfSkipToReplay
     * @param routeInformation
     */
    public abstract void announce(int listOfSkipToReplay, RouteInformation routeInformation);

    
    /**
     * <br>
     * <p> This method stops the started session </p>
     */
    public abstract void stopSession();
    
   /**
    * Adds a {@link NavEventListener} that is used to deliver navigation events. 
    * 
    * @param listener NavEventListener
    */
    public abstract void addNavEventListener(NavEventListener listener);
      
    /**
    * Removes NavEventListener
    *     
    * @param listener NavEventListener
    */
    public abstract void removeNavEventListener(NavEventListener listener);
    
    /**
     * Adds a {@link PositionUpdateListener} that is used to deliver position updates. 
     * 
     * @param listener PositionUpdateListener
     */
     public abstract void addPositionUpdateListener(PositionUpdateListener listener);
       
     /**
     * Removes PositionUpdateListener
     *     
     * @param listener PositionUpdateListener
     */
    public abstract void removePositionUpdateListener(PositionUpdateListener listener);
    
    /**
     * Adds a {@link ManeuverUpdateListener} that is used to deliver updated 
     * maneuver. 
     * 
     * @param listener ManeuverUpdateListener
     */
     public abstract void addManeuverUpdateListener(ManeuverUpdateListener listener);
       
     /**
     * Removes ManeuverUpdateListener
     *     
     * @param listener ManeuverUpdateListener
     */
     public abstract void removeManeuverUpdateListener(ManeuverUpdateListener listener);

     /**
      * Adds a {@link EnhancedStartupListener } that is used for the enhanced
      * startup. 
      * 
      * @param listener EnhancedStartupListener
      */
      public abstract void addEnhancedStartupListener(EnhancedStartupListener listener);
        
      /**
      * Removes EnhancedStartupListener
      *     
      * @param listener EnhancedStartupListener
      */
     public abstract void removeEnhancedStartupListener(EnhancedStartupListener listener);
          
     /**
      * Adds a {@link LaneGuidanceListener } that is used to get the lane
      * guidance updates. 
      * 
      * @param listener LaneGuidanceListener
      */
      public abstract void addLaneGuidanceListener(LaneGuidanceListener listener);
    
      /**
       * Removes LaneGuidanceListener
       *     
       * @param listener LaneGuidanceListener
       */
      public abstract void removeLaneGuidanceListener(LaneGuidanceListener listener);
    
      /**
       * Adds a {@link RoadSignListener} that is used to get the road signs. 
       * 
       * @param listener RoadSignListener
       */
      public abstract void addRoadSignListener(RoadSignListener listener);
        
       /**
       * Removes RoadSignListener
       *     
       * @param listener RoadSignListener
       */
      public abstract void removeRoadSignListener(RoadSignListener listener);
      
      /**
       * Adds a {@link SpecialRegionListener} that is used to inform about 
       * special regions. 
       * 
       * @param listener SpecialRegionListener
       */
       public abstract void addSpecialRegionListener(SpecialRegionListener listener);
         
        /**
        * Removes SpecialRegionListener
        *     
        * @param listener SpecialRegionListener
        */
       public abstract void removeSpecialRegionListener(SpecialRegionListener listener);

    /**
     * Adds a {@link SpeedLimitListener} that is used to deliver speed limit updates. 
     *
     * @param listener SpeedLimitListener
     */
    public abstract void addSpeedLimitListener(SpeedLimitListener listener);

    /**
     * Removes SpeedLimitListener.
     *
     * @param listener SpeedLimitListener
     */
    public abstract void removeSpeedLimitListener(SpeedLimitListener listener);

    /**
     * Adds a {@link AnnouncementListener} that is used to deliver announcements. 
     *
     * @param listener AnnouncementListener
     */
    public abstract void addAnnouncementListener(AnnouncementListener listener);

    /**
     * Removes AnnouncementListener.
     *
     * @param listener AnnouncementListener
     */
    public abstract void removeAnnouncementListener(AnnouncementListener listener);

    /**
     * Adds a {@link NavigationUpdateListener} that is used to deliver navigation updates. 
     * 
     * @param listener NavigationUpdateListener
     */
     public abstract void addNavigationUpdateListener(NavigationUpdateListener listener);
       
    /**
     * Removes NavigationUpdateListener.
     *     
     * @param listener NavigationUpdateListener
     */
    public abstract void removeNavigationUpdateListener(NavigationUpdateListener listener);

    /**
     * Enables or disables extrapolation.
     * 
     * @param toExtrapolate
     */
   public abstract void setExtrapolationEnabled(boolean toExtrapolate);
   
    /**
     * Adds a SessionListener.
     * 
     * @param listener
     */
    public abstract void addSessionListener(SessionListener listener);

    /**
     * 
     * Removes SessionListener
     * 
     * @param listener
     */
    public abstract void removeSessionListener(SessionListener listener);

    /**
     * 
     * Creates an instance of the Navigation.
     * 
     * @param ltkContext - the {@link LTKContext}.
     * @param destination - the destination {@link Place}.
     **/
    public static Navigation getNavigation(LTKContext ltkContext, Place destination)
    {
        return new NavigationImpl(ltkContext, destination);
    }
    
    /**
     * 
     * Creates an instance of the Navigation.
     * 
     * @param ltkContext - the {@link LTKContext}.
     * @param destination - the destination {@link Place}.
     * @param RouteOption - the {@link RouteOptions} which is used to get the route.
     * @param preferences - the {@link Preferences}.
     */
    public static Navigation getNavigation(LTKContext ltkContext, Place destination, 
            RouteOptions RouteOption, Preferences preferences)
    {
        return new NavigationImpl(ltkContext, destination, RouteOption, preferences);
    } 
    
    /**
     * 
     * Creates an instance of the Navigation.
     * 
     * @param ltkContext - the {@link LTKContext}.
     * @param destination - the destination {@link Place}.
     * @param routeOptions - the {@link RouteOptions} which is used to get the route.
     * @param preferences - the {@link Preferences}.
     * @param invocationContext - the {@link InvocationContext}.
     */
    public static Navigation getNavigation(LTKContext ltkContext,
                                     Place destination, 
                                     RouteOptions routeOptions, 
                                     Preferences preferences,
                                     InvocationContext invocationContext)
    {
        // The only static factory that takes an invocation context. The builder reaches the same
        // constructor when options and preferences are both set and a Place is the destination.
        return new NavigationImpl(ltkContext, destination, routeOptions, preferences, invocationContext);
    }
    
    /**
     * 
     * Creates an instance of Navigation for the given waypoints.
     * 
     * @param ltkContext - the {@link LTKContext}.
     * @param wayPoints - the {@link WayPoint} list.
     * @param prefs - the {@link Preferences}.
     * @return Navigation instance.
     */
    
    public static Navigation getNavigation(LTKContext ltkContext,
                                     List<WayPoint> wayPoints, 
                                     Preferences prefs)
    {
        // Takes no route options or invocation context, matching the waypoint branch of
        // NavigationBuilder.build(), which also does not pass them on.
        return new NavigationImpl(ltkContext, wayPoints, prefs);
    }

    /**
     * Adds a TrafficListener.
     * 
     * @param listener TrafficListener
     */
   public abstract void addTrafficListener(TrafficListener listener);

    /**
     * Removes TrafficListener.
     * 
     * @param listener TrafficListener
     */
   public abstract void removeTrafficListener(TrafficListener listener);


    /**
     * Fluent builder: each setter stores one field and returns this, and all checks are deferred
     * to build(). Unlike the static factories, it also accepts a POI destination.
     */
    public static class NavigationBuilder
    {
        private Place destinationPlace;
        private List<WayPoint> wayPoints;
        private Preferences builderPreferences;
        private RouteOptions routeOptions;
        private LTKContext ltkContext;
        private POI destinationPoi;
        private InvocationContext invocationContext;

        /**
         * A null context is accepted here and rejected later by build().
         */
        public NavigationBuilder(LTKContext context)
        {
            ltkContext = context;
        }
        
        /**
         * Both destination overloads may be set on one builder; build() prefers the POI.
         */
        public NavigationBuilder setDestination(POI destination)
        {
            destinationPoi = destination;
            return this;
        }

        public NavigationBuilder setDestination(Place destination)
        {
            destinationPlace = destination;
            return this;
        }

        public NavigationBuilder setPreferences(Preferences preferences)
        {
            builderPreferences = preferences;
            return this;
        }

        public NavigationBuilder setRouteOptions(RouteOptions options)
        {
            routeOptions = options;
            return this;
        }


        /**
         * The list reference is kept as given, so changes made to that list before build() are
         * seen by build().
         */
        public NavigationBuilder setWayPoints(List<WayPoint> wayPoints)
        {
            this.wayPoints = wayPoints;
            return this;
        }


        /**
         * Only the two five-argument branches in build() use this value: options and preferences
         * both set, with a POI or Place destination.
         */
        public NavigationBuilder setInvocationContext(InvocationContext ic)
        {
            invocationContext = ic;
            return this;
        }

        /**
         * Picks a constructor based on which fields are set. Route options and preferences must be
         * given together or not at all. With neither, only the destination is used, and a POI wins
         * over a Place. With both, a non-empty waypoint list wins over a POI, and a POI wins over
         * a Place. Each setter overwrites one field, so calling a setter twice before building
         * uses the last value.
         */
        public Navigation build()
        {
            // Rejects a null context. Also rejects a build with no target of any kind: no Place,
            // no POI, and a waypoint list that is null or empty. An empty list counts the same as
            // no list.
            if (ltkContext == null
                || ((destinationPlace == null && destinationPoi == null) && (wayPoints == null || wayPoints.isEmpty())))
            {
                throw new IllegalArgumentException("LTKContext or destination is null");
            }
            // Neither options nor preferences were given, so the waypoint list and the invocation
            // context are not consulted on this path.
            if (routeOptions == null && builderPreferences == null)
            {
                // The POI is checked first, so when both setDestination overloads were called, the
                // POI is used and the Place is dropped.
                if (destinationPoi != null)
                {
                    return new NavigationImpl(ltkContext, destinationPoi);
                }
                else if (destinationPlace != null)
                {
                    return new NavigationImpl(ltkContext, destinationPlace);
                }
                // Waypoints alone are routed with default preferences, as a destination alone is.
                return new NavigationImpl(ltkContext, wayPoints, new Preferences());
            }
            else if (routeOptions != null && builderPreferences != null)
            {
                if (wayPoints != null && !wayPoints.isEmpty())
                {
                    // Route options and the invocation context are not passed to this constructor,
                    // so on the waypoint path they only serve to select this branch.
                    return new NavigationImpl(ltkContext, wayPoints,builderPreferences);

                }
                else if (destinationPoi != null)
                {
                    return new NavigationImpl(ltkContext, destinationPoi, routeOptions, builderPreferences,invocationContext);
                }
               
                // Reached only with no usable waypoints and no POI, so the opening check
                // guarantees a non-null Place here.
                return new NavigationImpl(ltkContext, destinationPlace, routeOptions, builderPreferences,invocationContext);
                
            }
            // Reached only when exactly one of route options and preferences is set. Supplying
            // just one of them is rejected rather than completed with a default.
            throw new IllegalArgumentException("route option and preferences are both null");
        }

    }
    
}
