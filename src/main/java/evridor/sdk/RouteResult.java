package evridor.sdk;

import java.util.Vector;

/**
 * This is used to convey the result of the route operation.
 * It holds the routes, the notices, the status text and some flags.
 */
public final class RouteResult {
    private boolean fromCache;

    private boolean partial;

    private boolean expired;

    private String statusText;

    /**
     * Holds the LabeledCode objects added by addNotice. getNotices hands out this same Vector, so
     * changes made by the caller show up here.
     */
    private Vector notices;

    /**
     * Holds only SignalReading objects, which is what lets getRoute cast without a check.
     */
    private Vector routes;

    /**
     * Constructor for the route result.
     */
    public RouteResult() {
        fromCache = false;
        partial = false;
        expired = false;
        statusText = null;
        // Both vectors are created here and never replaced, so getNotices and getSize never see
        // null.
        notices = new Vector();
        routes = new Vector();
    }

    /**
     * Creates a route result holding a single route.
     * 
     * @param route
     */
    public RouteResult(SignalReading route) {
        // this() must run first so that routes exists before the add.
        this();
        routes.addElement(route);
    }

    /**
     * Determines if the result was taken from the local cache.
     */
    public boolean isFromCache() {

        return fromCache;
    }

    /**
     * Determines if the result is partial.
     * 
     * @hide
     */
    public boolean isPartial() {

        return partial;
    }

    /**
     * Determines if the result is expired.
     * 
     * @hide
     */
    public boolean isExpired() {

        return expired;
    }

    /**
     * Gets the status text.
     * 
     * @return status text.
     */
    public String getStatusText() {

        return statusText;
    }

    /**
     * Provides the notices vector for this route result.
     * 
     * @return The notices.
     */
    public Vector getNotices() {

        return notices;
    }

    /**
     * Adds a notice to the list of notices.
     * 
     * @param notice A notice to be added to the result.
     */
    public void addNotice(LabeledCode notice) {

        notices.addElement(notice);
    }

    /**
     * Sets whether the result was taken from the local cache.
     */
    public void setFromCache(boolean value) {

        fromCache = value;
    }

    /**
     * Sets whether the result is partial.
     * 
     * @param isPartial True if the result is partial.
     */
    public void setPartial(boolean isPartial) {

        this.partial = isPartial;
    }

    /**
     * Sets whether the result is expired.
     * 
     * @param isExpired True if the result is expired, false otherwise.
     */
    public void setExpired(boolean isExpired) {

        this.expired = isExpired;
    }

    /**
     * Adds a Route result to the list of Routes.
     * 
     * @param route A route to be added to the result.
     */
    public void addRoute(SignalReading route) {
        routes.addElement(route);
    }

    /**
     * Sets the status text.
     * 
     * @param text A status text.
     */
    public void setStatusText(String text) {

        statusText = text;
    }

    /**
     * Obtains the route at the specified index.
     * 
     * @param index The 0 based index of the route you would like returned.
     */
    public SignalReading getRoute(int index) throws IndexOutOfBoundsException {

        // An index outside 0 to getSize()-1 makes Vector throw ArrayIndexOutOfBoundsException, a
        // subclass of the declared exception.
        return (SignalReading) routes.elementAt(index);
    }

    /**
     * Gets the number of routes.
     * 
     * @return The number of routes.
     */
    public int getSize() {

        return routes.size();
    }
}
