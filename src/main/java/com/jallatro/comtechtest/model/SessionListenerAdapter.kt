/*
 * Every navigation session callback is logged under one tag, and route deliveries become
 * MyComtechRoute objects handed to the two abstract methods that subclasses implement. In
 * routeReceived, reason 2 builds one route per array entry, indexed by position, and reason 1
 * wraps only the first entry. Any other reason, and any null array, is only logged. The
 * constructor's startPlace and endPlace go into every route built here.
 */
package com.jallatro.comtechtest.model

import android.util.Log
import com.evridor.common.LTKException
import com.evridor.common.route.RouteInformation
import com.evridor.navigation.event.listeners.SessionListener
import com.jallatro.comtechmap.routes.MyComtechRoute
import com.jallatro.mapcommon.common.routes.Place

abstract class SessionListenerAdapter(val startPlace: Place, val endPlace: Place) : SessionListener {
    /**
     * Shared by every log call in the class, so all session logs carry the same tag.
     */
    val tag = SessionListenerAdapter::class.java.simpleName

    init {
        Log.d(tag, "SessionListenerAdapater started up")
    }

    abstract fun routesReceived(reason: Int, comtechRoutes: List<MyComtechRoute>)
    abstract fun routeRecalculated(refreshedRoute: MyComtechRoute)

    override fun routeReceived(reason: Int, routeInformation: Array<RouteInformation>?) {
        Log.d(
            tag,
            "routeReceived, ${getReason(reason)}, number of routes: ${routeInformation?.size}"
        )
        when (reason) {
            // route selector: one route per entry, indexed by position
            2 -> routeInformation?.let {
                val routes = mutableListOf<MyComtechRoute>().apply {
                    it.forEachIndexed { idx, information ->
                        add(
                            MyComtechRoute(
                                information,
                                idx,
                                startPlace,
                                endPlace
                            )
                        )
                    }
                }
                // Reason is always 2 at this point, since only the route-selector branch calls
                // routesReceived.
                routesReceived(reason, routes)
            }
            // recalculation: only the first route is used
            1 -> routeInformation?.let {
                // The recalculated route gets index -1 instead of a list position, so it is told
                // apart from routes built in the selector branch.
                routeRecalculated(
                    MyComtechRoute(
                        it[0],
                        -1,
                        startPlace,
                        endPlace
                    )
                )
            }
        }
    }

    override fun routeUpdating() {
        Log.d(tag, "routeUpdating")
    }

    override fun routeRequested(reason: Int) {
        Log.d(tag, "routeRequested, ${getReason(reason)}")
    }

    override fun routeFinish() {
        Log.d(tag, "routeFinish")
    }

    override fun offroute() {
        Log.d(tag, "offroute")
    }

    override fun onroute() {
        Log.d(tag, "onroute")
    }

    override fun routeProgress(reason: Int) {
        Log.d(tag, "routeProgress, ${getReason(reason)}")
    }

    override fun routeError(ltkException: LTKException) {
        Log.d(tag, "routeError", ltkException)
    }

    companion object {
        /**
         * Only used to build log text; any value outside 0..3 falls to the else branch, e.g.
         * getReason(7) gives "reason: Unknown (7)".
         */
        fun getReason(reason: Int) = when (reason) {
            0 -> "reason: Initial Route ($reason)"
            1 -> "reason: Recalculte ($reason)"
            2 -> "reason: Route Selector ($reason)"
            3 -> "reason: Detour ($reason)"
            else -> "reason: Unknown ($reason)"
        }
    }
}
