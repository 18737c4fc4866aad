package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataFile;

/**
 * The NavigationSession is the class that manages the navigation.
 */
public abstract class NavigationSession {

    /**
     * Creates an instance of the navigation session.
     * 
     * @param logBase The context.
     * @param cfg The navigation configuration.
     * @param filesets The data filesets.
     * @param resultChainer The result listener.
     * @param collector The result collector.
     * @param eventHandler The event handler.
     * @return The instance of the navigation session.
     * @throws IllegalArgumentException if any of the checked arguments is invalid or null.
     */
    public static NavigationSession create(LogBase logBase, NavigationConfig cfg, DataFile[] filesets, ListResultListener resultChainer,
            ResultCollector collector, MapLayerListener eventHandler) {
        // Validation runs before any NavController is built. cfg and resultChainer are not checked
        // here and are passed on as given.
        validateArguments(logBase, filesets, collector, eventHandler);
        // Always returns a NavController; callers see only the abstract type.
        return new NavController(logBase, cfg, filesets, resultChainer, collector, eventHandler);
    }

    /**
     * Validates the arguments used for the creation of the navigation session.
     * 
     * @param context The context.
     * @param filesets The filesets; at least five are required.
     * @param collectorListener The collector listener.
     * @param eventHandler The event listener.
     * @throws IllegalArgumentException if any of the parameters are either
     * invalid or null.
     */
    private static void validateArguments(LogBase context, DataFile[] filesets, ResultCollector collectorListener,
            MapLayerListener eventHandler) {
        // The null test comes first so that isValid is never called on null.
        if (context == null || context.isValid() == false) {

            throw new IllegalArgumentException("Context either null or invalid");
        }

        // At least five filesets are required. A shorter array is rejected just like a null one,
        // with the same message.
        if (filesets == null || filesets.length < 5) {
            throw new IllegalArgumentException("Filesets cannot be null");
        }

        // Every element is checked, including any past the fifth, and the message names the first
        // null index.
        for (int i = 0; i < filesets.length; i++) {
            if (filesets[i] == null) {
                throw new IllegalArgumentException("Filesets " + i + " cannot be null");
            }
        }

        // Both listeners are required, and the message does not say which one is null.
        if (collectorListener == null || eventHandler == null) {
            throw new IllegalArgumentException("Listeners cannot be null");
        }
    }

    /**
     * Stop the navigation.
     */
    public abstract void stop();

    /**
     * Checks if the current NavigationSession is still active.
     * 
     * @hide
     * @return true if the NavigationSession is active, false otherwise.
     */
    public abstract boolean isActive();

    /**
     * Resets the navigation session.
     */
    public abstract void reset();

    /** Get a reference to the NavigationSegmentProvider of the session. */
    public abstract NavigationSegmentProvider getState();

    /**
     * Sets the route at the given index.
     * 
     * @param routeIndex used to refer to the route.
     * @param routeDescription the route.
     */
    public abstract void setRouteIndex(int routeIndex, ServiceRegistry routeDescription);

    /**
     * Adds a point.
     * 
     * @param routedPoint the point to add.
     */
    public abstract void addPoint(RouteRequest2 routedPoint);

    /**
     * Adds a point with a listener.
     * 
     * @param rawPoint the point to add.
     * @param resultChainer listener for the result.
     */
    public abstract void addPointWithListener(RouteRequest2 rawPoint, ListResultListener resultChainer);

    /**
     * Adds a restriction at a location fix.
     * 
     * @param fix the location fix.
     * @param restriction the restriction.
     */
    public abstract void addRestriction(LocationFix fix, int restriction);

    /**
     * Adds a route to the session.
     * 
     * @param fix A location fix.
     * @param routeCandidate A route candidate.
     */
    public abstract void addRoute(LocationFix fix, ServiceRegistry routeCandidate) throws NBException;

    /** Sets the alert listener. */
    public abstract void setAlertListener(DataSync pointsListener);

    /**
     * Sets the listener for detour responses.
     * 
     * @param detourListener the detour listener.
     */
    public abstract void setDetourListener(ResultListener4 detourListener);

    /**
     * Sets the guidance listener.
     */
    public abstract void setGuidanceListener(LocationDataStore guidePlayer);

    /**
     * Tries to update the route at the given index.
     * 
     * @param routeIndex the route index.
     * @param fix the location fix.
     * @param routeCandidates the route candidates.
     * @return true if the update was accepted.
     */
    public abstract boolean tryUpdate(int routeIndex, LocationFix fix, ServiceRegistry routeCandidates);

    /**
     * Announces the components selected by the mask.
     * 
     * @param mask the announcement mask.
     */
    public abstract void announce(int mask);

    /**
     * Let the navigation session know about a removed point.
     * 
     * @param acceptedPoint the point to remove.
     */
    public abstract void removePoint(RouteRequest2 acceptedPoint);

    /**
     * Let the navigation session know about a removed point.
     * 
     * @param acceptedPoint the point to remove.
     * @param resultChainer listener for the result.
     */
    public abstract void removePointWithListener(RouteRequest2 acceptedPoint, ListResultListener resultChainer);

    /**
     * Tries to remove a route candidate.
     * 
     * @param fix the location fix.
     * @param candidate the route candidate.
     * @return true if the removal was accepted.
     */
    public abstract boolean tryRemove(LocationFix fix, ServiceRegistry candidate);

    /**
     * Updates a point.
     * 
     * @param rawPoint the point to update.
     */
    public abstract void updatePoint(RouteRequest2 rawPoint);

    /**
     * Cancels the current detour.
     */
    public abstract void cancelDetour();

    /**
     * Cancels the current request.
     */
    public abstract void cancelRequest();

    /**
     * Sets the route.
     */
    public abstract void setRoute(ServiceRegistry routeCandidates);

    /**
     * Appends a route.
     * 
     * @param route
     */
    public abstract void appendRoute(ServiceRegistry route);

    /**
     * Removes a route.
     * 
     * @param routeCandidates the route to remove.
     */
    public abstract void removeRoute(ServiceRegistry routeCandidates);

    /**
     * Enables or disables extrapolation of fixes.
     * 
     * @param enabled - true to enable extrapolation, false to disable it.
     */
    public abstract void setExtrapolationEnabled(boolean enabled);

    /** Suspends the navigation session. */
    public abstract void suspend();
}
