package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.data.DataFile;

/**
 * Interface to start a route request. Note that this class is an Abstract class, you should not directly create
 * instance for this class. Instead, use one of the <code>create</code> methods to instantiate an actual
 * route request.
 */

public abstract class RouteRequest4 implements NBRequest {
    /**
     * Constructor
     */
    protected RouteRequest4() {
    }

    /**
     * Create a route request that will retrieve result in List format.
     * 
     * @param listener
     *            Route listener to get the updated route information.
     * @param logRequest
     *            LogBase that represents the current location from where this
     *            object was retrieved
     * @param info
     *            Route information such as route type and vehicle type
     * @return The newly created RouteRequest instance.
     */
    public static RouteRequest4 create(ListResultListener listener,
            LogBase logRequest, NavigationConfig info) {
        // All three factories build the same internal class and differ only in the extra argument
        // they forward. None of them checks its arguments, so null values reach that constructor
        // unchanged.
        return new com.jalnetec.nb.navigation.internal.RouteRequest2(
                listener, logRequest, info);
    }
    
    /**
     * Create a route request that will retrieve result in List format.
     * 
     * @param listener
     *            Route listener to get the updated route information.
     * @param logRequest
     *            LogBase that represents the current location from where this
     *            object was retrieved
     * @param info
     *            Route information such as route type and vehicle type
     * @param nsp
     *            The navigation segment provider to pass to the request.
     * @return The newly created RouteRequest instance.
     */
    public static RouteRequest4 create(ListResultListener listener,
            LogBase logRequest, NavigationConfig info, NavigationSegmentProvider nsp) {
        // The segment provider is forwarded to the request as given.
        return new com.jalnetec.nb.navigation.internal.RouteRequest2(
                listener, logRequest, info, nsp);
    }

    /**
     * Creates a routeRequest
     *
     * @param listener
     * @param logRequest
     * @param info
     * @param routingExDataFiles
     * @return RouteRequest
     */
    public static RouteRequest4 create(ListResultListener listener,
            LogBase logRequest, NavigationConfig info,
            DataFile[] routingExDataFiles) {
        // The data file array is forwarded as given. A null or empty array is not checked here.
        return new com.jalnetec.nb.navigation.internal.RouteRequest2(
                listener, logRequest, info, routingExDataFiles);
    }

    /**
     * Determines whether a request is currently active
     *
     * @return true if request is active and false otherwise
     */
    public abstract boolean isActive();

    /**
     * Gets the current state of the request
     *
     * @return the current state of the request
     */
    public abstract int getState();

    /**
     * Sets the listener to listen to navigation events
     *
     * @param listener
     *            Listener to location updates
     */
    public abstract void setListener(RouteRequest2 listener);
}
