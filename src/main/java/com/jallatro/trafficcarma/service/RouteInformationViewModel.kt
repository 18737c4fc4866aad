/*
 * Bridges the shared MyComtechRoutesRepository object to LiveData that screens observe. Requests,
 * selection and tracking are forwarded to the repository, and the callbacks it gets back post
 * results into the matching LiveData, most wrapped in Optional so that empty means unset or
 * cleared. Selection, navigation mode and the refresh flag live in the repository, so every
 * instance of this model mirrors the same state.
 */
package com.jallatro.trafficcarma.service

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jallatro.comtechmap.model.MyComtechRoutesRepository
import com.jallatro.mapcommon.common.routes.LocationOnRoute
import com.jallatro.mapcommon.common.routes.MyRoute
import com.jallatro.mapcommon.common.routes.MyRouteSegment
import com.jallatro.mapcommon.common.routes.Place
import com.jallatro.mapcommon.common.routes.Route
import com.jallatro.mapcommon.common.routes.RouteTraffic

class RouteInformationViewModel(application: Application, val componentName: String? = null) : AndroidViewModel(application) {
    val currentRoutes = MutableLiveData<java.util.Optional<List<MyRoute>>>()
    val selectedRoute = MutableLiveData<java.util.Optional<Route>>()
    val trackedRouteUpdate = MutableLiveData<java.util.Optional<Pair<MyRoute, LocationOnRoute?>>>()

    /**
     * Carries the announcement URIs together with two no-argument callbacks handed over by the
     * repository's tracking call.
     */
    val nextAnnouncement = MutableLiveData<java.util.Optional<Triple<List<Uri>, () -> Unit, () -> Unit>>>()
    val nextLocationOnRoute = MutableLiveData<java.util.Optional<LocationOnRoute>>()
    val nextRouteTraffic = MutableLiveData<java.util.Optional<Pair<RouteTraffic, LocationOnRoute?>>>()
    val routeRefreshLocationUpdate = MutableLiveData<java.util.Optional<Pair<MyRoute, LocationOnRoute?>>>()
    val nextSegmentUpdate = MutableLiveData<java.util.Optional<MyRouteSegment>>()
    val errorStatus = MutableLiveData<java.util.Optional<Pair<Int, String>>>()
    val onOffRoute = MutableLiveData<java.util.Optional<Boolean>>()
    val routeCompleted = MutableLiveData<Boolean>()
    val navigationMode = MutableLiveData<Boolean>()

    /**
     * The setter copies each assignment into the repository's global flag; the false initializer
     * does not run the setter, so the repository keeps its own value until this is first assigned.
     */
    var routeRefreshOnLocation: Boolean = false
        set(value) {
            field = value
            MyComtechRoutesRepository.enableRouteRefreshOnLocation = routeRefreshOnLocation
        }

    /**
     * The empty values are posted asynchronously, while navigationMode is set with value so it
     * already matches the repository when construction ends; tracking fields stay null until first
     * posted.
     */
    init {
        currentRoutes.postValue(java.util.Optional.empty())
        selectedRoute.postValue(java.util.Optional.empty())
        nextAnnouncement.postValue(java.util.Optional.empty())
        nextSegmentUpdate.postValue(java.util.Optional.empty())

        navigationMode.value = MyComtechRoutesRepository.navigationMode
    }

    /**
     * The status argument is ignored. The resets are posted but setCurrentRoutes assigns value
     * directly, so observers can see the new routes before the cleared selection and tracking
     * values arrive.
     */
    val routesReceivedHandler = { status: Int, routes: List<MyRoute> ->
        selectedRoute.postValue(java.util.Optional.empty())
        trackedRouteUpdate.postValue(java.util.Optional.empty())
        routeRefreshLocationUpdate.postValue(java.util.Optional.empty())
        onOffRoute.postValue(java.util.Optional.empty())
        routeCompleted.postValue(false)
        setCurrentRoutes(routes)
    }

    /**
     * The failure callback discards its argument, so request errors never reach errorStatus.
     */
    fun getNewRoutes(origin: Place, dest: Place) {
        MyComtechRoutesRepository.requestRoute(origin,
                                               dest,
                                               routesReceivedHandler,
                                               { _ -> Unit },
                                               componentName)
    }

    fun getLastRequestedRoutes() {
        setCurrentRoutes(MyComtechRoutesRepository.getRequestedRoutes())
    }

    private fun setCurrentRoutes(routes: List<MyRoute>?) {
        if (routes != null) {
            currentRoutes.value = java.util.Optional.of(routes)
        }
    }

    /**
     * -1 clears only the LiveData and leaves the repository's selection in place; any other id is
     * stored in the repository and its copy read back, posting nothing if that copy is null.
     */
    fun setSelectedRoute(id: Int) {
        if (id == -1) {
            selectedRoute.postValue(java.util.Optional.empty())
        } else {
            MyComtechRoutesRepository.setSelectedRoute(id)
            getLastSelectedRoute()
        }
    }

    fun getLastSelectedRoute() = MyComtechRoutesRepository.getSelectedRouteCopy()?.let {
        selectedRoute.postValue(java.util.Optional.of(it))
    }

    /**
     * Reads the repository rather than selectedRoute, so it can still be true after
     * setSelectedRoute(-1).
     */
    fun isRouteSelected() = MyComtechRoutesRepository.getSelectedRouteCopy() != null

    fun hasRoute(startAddress: Place, endAddress: Place): Boolean {
        return MyComtechRoutesRepository.hasRoute(startAddress, endAddress)
    }

    fun stopRouteRefreshOnLocationUpdate() {
        MyComtechRoutesRepository.clientRouteRefreshLocationUpdateListener = null
    }

    /**
     * Only the route-refresh callback uses ofNullable, so a null there posts empty, while a null
     * given to any other callback makes Optional.of throw; routeCompleted stays true until
     * routesReceivedHandler resets it.
     */
    fun trackLastRoute() {
        MyComtechRoutesRepository.trackLastRoute(
                { nextAnnouncement.postValue(java.util.Optional.of(it)) },
                { nextLocationOnRoute.postValue(java.util.Optional.of(it)) },
                { nextRouteTraffic.postValue(java.util.Optional.of(it)) },
                { trackedRouteUpdate.postValue(java.util.Optional.of(it)) },
                { routeRefreshLocationUpdate.postValue(java.util.Optional.ofNullable(it)) },
                { onOffRoute.postValue(java.util.Optional.of(it)) },
                { routeCompleted.postValue(true) },
                { errorStatus.postValue(java.util.Optional.of(it)) },
                { nextSegmentUpdate.postValue(java.util.Optional.of(it)) }
        )
    }

    fun setNavigationMode(onOff: Boolean) {
        MyComtechRoutesRepository.navigationMode = onOff
        navigationMode.value = MyComtechRoutesRepository.navigationMode
    }
}
