/*
 * Base RecyclerView adapter that relays route selections and long clicks to observers held in
 * WeakCollection sets. Selection observers live in one static collection shared by every adapter
 * instance and subclass, so a selection raised anywhere reaches all registered listeners, while
 * long-click observers are kept per instance. Because the adapter itself implements both observer
 * interfaces, it can be registered with another component and pass those events on to its own
 * observers.
 */
package com.jallatro.trafficcarma.controller.route;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.trafficcarma.data.iface.route.IRouteLongClickObserver;
import com.jallatro.trafficcarma.data.iface.route.IRouteSelectionObserver;
import com.jallatro.trafficcarma.util.collection.WeakCollection;

import java.util.Collection;
import java.util.LinkedHashSet;

public abstract class RouteAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements IRouteSelectionObserver, IRouteLongClickObserver {

    protected static final Collection<IRouteSelectionObserver> routeSelectionObservers;
    protected WeakCollection<IRouteLongClickObserver> routeLongClickObservers;

    static {
        // Created once for the class, so every RouteAdapter and subclass instance shares this one
        // collection.
        routeSelectionObservers = new WeakCollection<>(LinkedHashSet.class);
    }

    public RouteAdapter() {
        // Each instance gets its own collection, so long-click listeners added to one adapter are
        // not notified by another.
        routeLongClickObservers = new WeakCollection<>(LinkedHashSet.class);
    }

    public static void addRouteSelectionObserver(IRouteSelectionObserver listener) {
        routeSelectionObservers.add(listener);
    }

    public static void removeRouteSelectionObserver(IRouteSelectionObserver listener) {
        routeSelectionObservers.remove(listener);
    }

    protected static void notifyRouteSelectionObservers(Route route) {
        for (IRouteSelectionObserver routeSelectionListener : routeSelectionObservers)
            routeSelectionListener.onRouteSelected(route);
    }

    public void addRouteLongClickListeners(IRouteLongClickObserver listener) {
        routeLongClickObservers.add(listener);
    }

    public void removeRouteLongClickListeners(IRouteLongClickObserver listener) {
        routeLongClickObservers.remove(listener);
    }

    protected void notifyRouteLongClickObservers(Route route) {
        for (IRouteLongClickObserver routeLongClickListener : routeLongClickObservers)
            routeLongClickListener.onRouteLongClick(route);
    }

    @Override
    public void onRouteSelected(Route route) {
        // When this adapter is registered elsewhere as a selection observer, the route is passed
        // on to every observer in the shared static collection.
        notifyRouteSelectionObservers(route);
    }

    @Override
    public void onRouteLongClick(Route route) {
        // Forwards only to this instance's long-click observers.
        notifyRouteLongClickObservers(route);
    }
}
