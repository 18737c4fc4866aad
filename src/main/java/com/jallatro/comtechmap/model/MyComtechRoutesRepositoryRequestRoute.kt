/*
 * Receives navigation-session callbacks and turns them into repository state and client
 * notifications. New routes replace the repository's lastRequestedRoutes and go to the received
 * handler, and a recalculated route is merged into a copy of the selected route. Errors,
 * on/off-route changes and route completion go to the repository's client listeners. Each of these
 * listeners is optional, so a callback whose listener is null does nothing.
 */
package com.jallatro.comtechmap.model

import android.util.Log
import com.evridor.common.LTKException
import com.jallatro.comtechmap.routes.MyComtechRoute
import com.jallatro.comtechtest.model.SessionListenerAdapter
import com.jallatro.mapcommon.common.routes.LocationOnRoute
import com.jallatro.mapcommon.common.routes.MyRoute
import com.jallatro.mapcommon.common.routes.Place

class MyComtechRoutesRepositoryRequestRoute(receivedHandler: Function2<Int, List<MyComtechRoute>, Unit>, recalculatedHandler: Function1<Pair<MyRoute, LocationOnRoute?>, Unit>, origin: Place, dest: Place, sessionOrigin: Place, sessionDest: Place) : SessionListenerAdapter(sessionOrigin, sessionDest) {
    private val receivedHandler: Function2<Int, List<MyComtechRoute>, Unit>
    private val recalculatedHandler: Function1<Pair<MyRoute, LocationOnRoute?>, Unit>
    private val origin: Place
    private val dest: Place

    init {
        this.receivedHandler = receivedHandler
        this.recalculatedHandler = recalculatedHandler
        this.origin = origin
        this.dest = dest
    }

    public override fun routesReceived(reason: Int, comtechRoutes: List<MyComtechRoute>) {
        // The stored list is replaced before the handler runs, so code that the handler calls
        // already sees the new routes.
        MyComtechRoutesRepository.lastRequestedRoutes = comtechRoutes
        // The handler gets its own ArrayList, so adding or removing entries does not change the
        // repository's list; the route objects themselves are shared.
        val routesList = ArrayList(MyComtechRoutesRepository.lastRequestedRoutes)
        this.receivedHandler.invoke(reason, routesList)
    }

    public override fun routeRecalculated(refreshedRoute: MyComtechRoute) {
        val currentRoute = MyComtechRoutesRepository.getSelectedRoute()
        // With no selected route, nothing is merged and the stored list stays as it is; the client
        // is still notified only if a selected-route copy exists.
        if (currentRoute != null) {
            val oldRoute = currentRoute as MyRoute
            val refreshedRouteMyLocations = refreshedRoute as MyRoute
            MyComtechRoutesRepository.dumpRoutes(oldRoute, refreshedRouteMyLocations)
            // The update is applied to a copy so that the stored route object is not changed until
            // the new list is published below.
            val selectedRouteCopy = currentRoute.copy()
            // Only the maneuvers from the refreshed route are taken, applied from the repository's
            // lastSegmentUpdateIndex onward.
            selectedRouteCopy.updateSegments(refreshedRoute.routeInformation.maneuverList, MyComtechRoutesRepository.lastSegmentUpdateIndex)
            Log.d(tag, "After UpdateSegments")
            MyComtechRoutesRepository.dumpRoutes(refreshedRouteMyLocations, selectedRouteCopy)
            // Replace the stored version of this route with the updated copy
            val newRequestedRoutes = ArrayList<MyComtechRoute>()
            val lastRequestedRoutes = MyComtechRoutesRepository.lastRequestedRoutes
            val otherRoutes = ArrayList<MyComtechRoute>()
            for (route in lastRequestedRoutes) {
                if (route.tcRouteID != selectedRouteCopy.tcRouteID) {
                    otherRoutes.add(route)
                }
            }
            newRequestedRoutes.addAll(otherRoutes)
            newRequestedRoutes.add(selectedRouteCopy)
            MyComtechRoutesRepository.lastRequestedRoutes = newRequestedRoutes
        }
        // The recalculated handler runs only when a route-refresh listener is registered and a
        // selected-route copy is available, and it receives the last known position on the route,
        // which may be null.
        if (MyComtechRoutesRepository.clientRouteRefreshListener != null) {
            val result = MyComtechRoutesRepository.getSelectedRouteCopy()
            if (result != null) {
                Log.d(tag, "Recalculated Route")
                MyComtechRoutesRepository.dumpRoutes(refreshedRoute as MyRoute, result)
                this.recalculatedHandler.invoke(Pair(result, MyComtechRoutesRepository.lastLocationOnRoute))
            }
        }
    }

    public override fun routeError(ltkException: LTKException) {
        val listener = MyComtechRoutesRepository.clientErrorStatusListener
        if (listener != null) {
            // When the exception has no message, a fallback text is built from the error code; for
            // example, code 5 gives "Internal error 5 received when requesting routes".
            listener.invoke(Pair(ltkException.getErrorCode(), ltkException.message ?: "Internal error " + ltkException.getErrorCode() + " received when requesting routes"))
        }
    }

    public override fun onroute() {
        val listener = MyComtechRoutesRepository.clientOnOffRouteListener
        if (listener != null) {
            // true means on route; offroute below reports false to the same listener.
            listener.invoke(true)
        }
    }

    public override fun offroute() {
        val listener = MyComtechRoutesRepository.clientOnOffRouteListener
        if (listener != null) {
            listener.invoke(false)
        }
    }

    public override fun routeFinish() {
        val listener = MyComtechRoutesRepository.clientRouteCompletedListener
        if (listener != null) {
            // The completion listener takes no arguments, so the client learns only that the route
            // finished.
            listener.invoke()
        }
    }
}
