/*
 * Runs a single navigation session at a time and turns its callbacks into route data for client
 * callbacks. requestRoute stops any earlier session, builds a new Navigation for the destination,
 * attaches the listener objects declared here and reports the origin as the first position.
 * setSelectedRoute picks a route by tcRouteID, and trackLastRoute stores the client callbacks,
 * makes that route active and feeds device locations into the session. The position, maneuver,
 * announcement and traffic listeners all read the shared selectedRouteId, lastSegmentUpdateIndex
 * and lastLocationOnRoute. requestRoute has to run before trackLastRoute, because nav is only
 * assigned there.
 */
package com.jallatro.comtechmap.model

import android.location.Location
import android.net.Uri
import android.util.Log
import com.evridor.common.LTKContext
import com.evridor.common.data.Coordinates
import com.evridor.common.data.ManeuverList
import com.evridor.common.data.RouteOptions
import com.evridor.common.data.TrafficEvent
import com.evridor.common.traffic.TrafficInformation
import com.evridor.navigation.Navigation
import com.evridor.navigation.Preferences
import com.evridor.navigation.data.AnnouncementInformation
import com.evridor.navigation.event.listeners.AnnouncementListener
import com.evridor.navigation.model.listeners.ManeuverUpdateListener
import com.evridor.navigation.model.listeners.PositionUpdateListener
import com.jallatro.comtechmap.MapUtils
import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter
import com.jallatro.comtechmap.adapters.SphericalUtilCoordinates
import com.jallatro.comtechmap.adapters.TrafficListenerAdapter
import com.jallatro.comtechmap.adapters.toAACFiles
import com.jallatro.comtechmap.adapters.toTTSFiles
import com.jallatro.comtechmap.adapters.init
import com.jallatro.comtechmap.adapters.contains
import com.jallatro.comtechmap.adapters.Location
import com.jallatro.comtechmap.adapters.Place
import com.jallatro.comtechmap.locationprovider.ComtechLocationProviderWrapper
import com.jallatro.comtechmap.routes.ComtechIncident
import com.jallatro.comtechmap.routes.ComtechRouteTraffic
import com.jallatro.comtechmap.routes.MyComtechRoute
import com.jallatro.comtechmap.routes.MyComtechSegment
import com.jallatro.comtechtest.model.SessionListenerAdapter
import com.jallatro.mapcommon.common.Helpers.MuteablePair
import com.jallatro.mapcommon.common.LatLngBound
import com.jallatro.mapcommon.common.routes.LocationOnRoute
import com.jallatro.mapcommon.common.routes.MyRoute
import com.jallatro.mapcommon.common.routes.MyRouteSegment
import com.jallatro.mapcommon.common.routes.Place
import com.jallatro.mapcommon.common.routes.RouteStatus
import com.jallatro.mapcommon.common.routes.RouteTraffic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlin.jvm.internal.Ref

/**
 * A singleton, so every field below is process-wide state shared by all callers and by every SDK
 * callback.
 */
object MyComtechRoutesRepository {

    val tag = MyComtechRoutesRepository::class.java.simpleName

    /**
     * Only read when getDefaultPreferences builds the preferences, so a new value takes effect
     * from the next requestRoute.
     */
    var OFF_ROUTE_TWO = 2
        private set

    /**
     * Backing list for selection and hasRoute lookups; getRequestedRoutes hands out a new list
     * over the same route objects.
     */
    internal var lastRequestedRoutes: List<MyComtechRoute> = listOf()

    /**
     * Replaced on every requestRoute; most methods check isInitialized so they do nothing before
     * the first request.
     */
    internal lateinit var nav: Navigation
    private var sessionListener: SessionListenerAdapter? = null
    private var selectedRouteId: Int? = null

    /**
     * Sets lastSegmentUpdateIndex back to 0 so the bounds search in the position listener starts
     * again from the first segment of the new route.
     */
    fun requestRoute(origin: Place, dest: Place,
                              receivedHandler: (Int, List<MyRoute>) -> Unit,
                              recalculatedHandler: (Pair<MyRoute, LocationOnRoute?>) -> Unit,
                              componentName: String?
    ) {
        // Must run before nav is reassigned, because it detaches sessionListener from, and stops,
        // the old Navigation instance that would otherwise be unreachable.
        stopSession(componentName)
        val destinationCopy = dest.Place()
        nav = Navigation.getNavigation(
            MapUtils.getLTKContext(), destinationCopy, getDefaulRouteOptions(), getDefaultPreferences())
        // Both handlers and the origin and destination go into the session listener; results
        // arrive through it, not through a return value.
        sessionListener = MyComtechRoutesRepositoryRequestRoute(receivedHandler, recalculatedHandler, origin, dest, origin, dest)
        // Listeners are attached before the origin is pushed below, so they are in place before
        // the first position is reported.
        addLocalListeners()
        Log.d(tag, componentName.toString() + " has started new session")
        lastSegmentUpdateIndex = 0
        nav.updatePosition(origin.Location())
    }

    /**
     * Debug-only log that lines up segment descriptions by index; the shorter route is padded with
     * "*****". Example: r1 with 3 segments and r2 with 2 gives rows 0..2, and row 2 reads "!= desc
     * | *****".
     */
    internal fun dumpRoutes(r1: MyRoute, r2: MyRoute) {
        val dumpList = mutableListOf<MuteablePair<String, String>>()
        for (i in 0..maxOf(r1.segments.lastIndex, r2.segments.lastIndex)) {
            val mtp = MuteablePair("*****", "*****")
            if (i in 0..r1.segments.lastIndex)
                mtp.value1 = r1.segments[i].description
            if (i in 0..r2.segments.lastIndex)
                mtp.value2 = r2.segments[i].description
            dumpList += mtp
        }
        Log.d(tag, "-------ROUTE DUMP (START)------")
        dumpList.forEachIndexed { idx, pair ->
            val comp = if (pair.value1 == pair.value2) "==" else "!="
            Log.d(tag, "[$idx] $comp ${pair.value1} | ${pair.value2}")
        }
        Log.d(tag, "-------ROUTE DUMP (END)------")
    }

    /**
     * Does nothing if no session has been requested yet; resumeSession below follows the same
     * rule.
     */
    fun pauseSession(componentName: String? = null) {
        if (::nav.isInitialized) {
            Log.d(tag, "Pausing session $componentName")
            nav.pauseSession()
        }
    }

    fun resumeSession(componentName: String? = null) {
        if (::nav.isInitialized) {
            Log.d(tag, "Resuming session $componentName")
            nav.resumeSession()
        }
    }

    /**
     * Clears client callbacks first, so any callback the old Navigation still delivers finds null
     * listeners and returns early. The selection and lastRequestedRoutes are kept.
     */
    fun stopSession(componentName: String? = null) {
        if (::nav.isInitialized) {
            Log.d(tag, componentName.toString() + " is stopping previous session")
            clearClientListeners()
            nav.removeSessionListener(sessionListener)
            nav.stopSession()
        }
    }

    /**
     * Registers the same five listener objects on the current nav; they read client callbacks at
     * call time, so the callbacks can be swapped without re-registering.
     */
    fun addLocalListeners() {
        if (::nav.isInitialized) {
            nav.addSessionListener(sessionListener)
            nav.addAnnouncementListener(announcementListener)
            nav.addPositionUpdateListener(positionUpdateListener)
            nav.addManeuverUpdateListener(maneuverUpdateListener)
            nav.addTrafficListener(trafficListener)
        }
    }

    var navigationMode = false

    var clientRouteRefreshLocationUpdateListener : ((Pair<MyRoute, LocationOnRoute?>) -> Unit)? = null

    /**
     * true launches one collector using the refresh callback as it is at that moment; nothing
     * starts if that callback is null. false cancels every child of coroutineScope, i.e. all
     * collectors launched so far. Setting true twice starts two collectors.
     */
    var enableRouteRefreshOnLocation = false
        set(value) {
            field = value
            if (field)
                startLocationFlowReceiver(clientRouteRefreshLocationUpdateListener)
            else
                coroutineScope.coroutineContext.cancelChildren()
        }

    /**
     * The Triple carries the audio file URIs plus a start action and a completion action for the
     * client to run around playback.
     */
    private var clientAnnouncementListener : ((Triple<List<Uri>, () -> Unit, () -> Unit>) -> Unit)? = null
    private var clientLocationOnRouteListener : ((LocationOnRoute) -> Unit)? = null
    private var clientRouteTrafficListener : ((Pair<RouteTraffic, LocationOnRoute?>) -> Unit)? = null
    internal var clientRouteRefreshListener : ((Pair<MyRoute, LocationOnRoute?>) -> Unit)? = null
    var clientOnOffRouteListener : ((Boolean) -> Unit)? = null
    var clientRouteCompletedListener : (() -> Unit)? = null
    var clientErrorStatusListener : ((Pair<Int, String>) -> Unit)? = null
    private var clientComtechSegmentListener : ((MyRouteSegment) -> Unit)? = null

    /**
     * Also drops lastLocationOnRoute; trackLastRoute saves and restores it around this call.
     */
    fun clearClientListeners() {
        clientAnnouncementListener = null
        clientLocationOnRouteListener = null
        clientRouteTrafficListener = null
        clientRouteRefreshListener = null
        clientComtechSegmentListener = null
        clientRouteRefreshLocationUpdateListener = null
        clientOnOffRouteListener = null
        clientRouteCompletedListener = null
        clientErrorStatusListener = null
        lastLocationOnRoute = null
    }

    fun getRequestedRoutes(): List<MyRoute> = lastRequestedRoutes.toList()

    fun hasRoute(startAddress: Place, endAddress: Place): Boolean {
        // True when at least one stored route matches the start/end predicate.
        return lastRequestedRoutes.stream().filter(MyComtechRoutesRepositoryHasRoutePredicate<MyComtechRoute>(startAddress, endAddress)).count() > 0
    }

    /**
     * An id not in lastRequestedRoutes leaves the previous selection unchanged.
     */
    fun setSelectedRoute(id: Int) =
        lastRequestedRoutes.firstOrNull { it.tcRouteID == id }?.let { selectedRouteId = it.tcRouteID }

    /**
     * Looks the id up on each call and returns the stored instance itself, which the maneuver and
     * traffic listeners mutate in place.
     */
    internal fun getSelectedRoute(): MyComtechRoute? {
        if (selectedRouteId == null)
            return null
        return lastRequestedRoutes.firstOrNull { it.tcRouteID == selectedRouteId }
    }

    /**
     * Clients get a copy so they cannot alter the stored route.
     */
    fun getSelectedRouteCopy(): MyRoute? = getSelectedRoute()?.copy()

    /**
     * Lower bound for the segment search in the position listener and the start index for
     * updateSegments in the maneuver listener; it only moves when a position is found on the
     * route.
     */
    internal var lastSegmentUpdateIndex = 0
    internal var lastLocationOnRoute: LocationOnRoute? = null

    /**
     * Does nothing unless a route is selected; nav is used directly here, so requestRoute must
     * have run first.
     */
    fun trackLastRoute(clientAnnouncementListener: ((Triple<List<Uri>, () -> Unit, () -> Unit>) -> Unit)? = null,
                              locationOnRouteListener: (LocationOnRoute) -> Unit,
                              routeTrafficListener: (Pair<RouteTraffic, LocationOnRoute?>) -> Unit,
                              routeRefreshListener: (Pair<MyRoute, LocationOnRoute?>) -> Unit,
                              routeRefreshListenerLocationUpdate: (Pair<MyRoute, LocationOnRoute?>) -> Unit,
                              onOffRouteListener: (Boolean) -> Unit,
                              routeCompletedListener: () -> Unit,
                              errorListener: (Pair<Int, String>) -> Unit,
                              segmentListener: (MyRouteSegment) -> Unit
                              ) {
        getSelectedRoute()?.let { selRoute ->
            val lastKnownLocationOnRoute = lastLocationOnRoute
            clearClientListeners()
            lastLocationOnRoute = lastKnownLocationOnRoute
            this.clientAnnouncementListener = clientAnnouncementListener
            this.clientLocationOnRouteListener = locationOnRouteListener
            if (this.clientLocationOnRouteListener != null)
                lastLocationOnRoute?.let { this.clientLocationOnRouteListener?.invoke(it) }
            this.clientRouteTrafficListener = routeTrafficListener
            this.clientRouteRefreshListener = routeRefreshListener
            this.clientRouteRefreshLocationUpdateListener = routeRefreshListenerLocationUpdate
            this.clientComtechSegmentListener = segmentListener
            this.clientOnOffRouteListener = onOffRouteListener
            this.clientRouteCompletedListener = routeCompletedListener
            this.clientErrorStatusListener = errorListener

            // The route is made active before location updates start, so the first forwarded
            // position is matched against it.
            nav.setActiveRoute(selRoute.routeInformation)
            ComtechLocationProviderWrapper.register()
            ComtechLocationProviderWrapper.startLocationUpdates(localLocationListenerAdapter)
        }
    }

    // this Scope is for longer operations like receiving location flows
    private var coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // provides location updates to clients as a flow
    val locationUpdateFlow: Flow<Location> = channelFlow {
        // channelFlow is cold, so each collector registers its own callback with the provider;
        // awaitClose keeps the flow open until collection is cancelled, then runs the stop object
        // with that same callback.
        val callback = MyComtechRoutesRepositoryLocationUpdateFlowListener(this, 0)
        ComtechLocationProviderWrapper.startLocationUpdates(callback)
        awaitClose(MyComtechRoutesRepositoryLocationUpdateFlowStop(this, callback))
    }

    /**
     * Forwards each device location into the session, which in turn drives the position, maneuver
     * and announcement listeners.
     */
    val localLocationListenerAdapter: LocationListenerAndroidAdapter = object : LocationListenerAndroidAdapter() {
        override fun locationUpdate(location: Location) {
            if (::nav.isInitialized)
                nav.updatePosition(com.evridor.common.data.Location(location))
        }
    }

    /**
     * A null receiver launches nothing; each launched job runs on coroutineScope and is cancelled
     * when enableRouteRefreshOnLocation is set to false.
     */
    fun startLocationFlowReceiver(receiver: ((Pair<MyRoute, LocationOnRoute?>) -> Unit)? = null) {
        receiver?.let {
            coroutineScope.launch {
                LocationFlowReceiverBody(receiver).collectLocations()
            }
        }
    }

    val announcementListener: AnnouncementListener = object : AnnouncementListener {
        override fun announce(announcementInformation: AnnouncementInformation) {
            // Returns early when there is no client listener, no app context or no selected route.
            val announceListener = clientAnnouncementListener ?: return
            val context = MapUtils.appContext ?: return
            val route = getSelectedRoute() ?: return
            // The elvis binds before the comparison: null or empty text gives 0 > 0, false, so AAC
            // files are built from routeInformation; any text picks TTS files.
            val isTTS: Boolean = announcementInformation.text?.length ?: 0 > 0
            var fileUriList: List<Uri> = if (isTTS) {
                announcementInformation.toTTSFiles(context, MapUtils.getLTKContext())
            } else {
                announcementInformation.toAACFiles(context, MapUtils.getLTKContext(), route.routeInformation)
            }
            // An announcement that produced no files is dropped without calling the client.
            if (fileUriList.size > 0) {
                announceListener.invoke(Triple(fileUriList,
                    MyComtechRoutesRepositoryAnnounceStart(context, announceListener, announcementInformation),
                    MyComtechRoutesRepositoryAnnounceComplete(Ref.ObjectRef<List<Uri>>().also { it.element = fileUriList }, context, announceListener, announcementInformation)
                ))
            }
        }
    }

    /**
     * Builds a fresh traffic summary from the trip values on every update, whether or not a
     * location listener is set.
     */
    val positionUpdateListener: PositionUpdateListener = object : PositionUpdateListener {
        override fun positionUpdateListener(maneuverRemainingDelay: Int, maneuverRemainingDistance: Double, maneuverRemainingTime: Int, coordinates: Coordinates,
                speed: Double, heading: Int, tripRemainingDelay: Int,
                tripRemainingDistance: Double, tripRemainingTime: Int) {
            val comtechRouteTraffic = ComtechRouteTraffic()
            comtechRouteTraffic.setTripRemainingDelay(tripRemainingDelay)
            comtechRouteTraffic.setTripRemainingTime(tripRemainingTime)
            comtechRouteTraffic.setTripRemainingDistance(tripRemainingDistance)

            clientLocationOnRouteListener?.let { posListener ->
                val  route = getSelectedRoute()
                route?.let {
                    val lr = LocationOnRoute(
                        Location("").init(coordinates.latitude, coordinates.longitude), heading, it)
                    // The LocationOnRoute holds a copy, so clients never hold the stored route
                    // object.
                    lr.route = it.copy(it.id)
                    // The search starts at lastSegmentUpdateIndex, so it never looks back at
                    // earlier segments.
                    val inx = findSegmentIndexAndClosestPointIndex(
                        Location("").init(coordinates.latitude, coordinates.longitude))
                    // When no segment bounds contain the position, nothing is delivered and
                    // lastLocationOnRoute keeps its previous value.
                    if (inx.first > -1) {
                        lastSegmentUpdateIndex = inx.first
                        lr.segmentIndex = lastSegmentUpdateIndex
                        val points = route.segments[inx.first].points
                        // pointIndex and point stay at their defaults when the closest-point index
                        // is out of range, e.g. -1 for a segment with no points.
                        if (points.lastIndex >= inx.second && inx.second >=0 ) {
                            lr.pointIndex = inx.second
                            lr.point = points[inx.second]
                        }
                        lr.turnLocation = coordinates.Location()
                        lastLocationOnRoute = lr
                        posListener(lr)
                    }
                }
            }
            // Sends lastLocationOnRoute, which may be from an earlier update or null if no
            // position has been matched yet.
            clientRouteTrafficListener?.let {
                if (comtechRouteTraffic.status != RouteStatus.STALE)
                    it.invoke(Pair(comtechRouteTraffic, lastLocationOnRoute))
            }
        }
    }

    private fun  endOfRoute(routeRefreshParams: Pair<MyRoute, LocationOnRoute?>): Boolean {
        val route = routeRefreshParams.first
        val loc = routeRefreshParams.second
        if (loc != null)
            if (loc.segmentIndex == route.points.lastIndex) {
                val pointOld: Location = route.segments[loc.segmentIndex].points[loc.pointIndex]
                val pointLast: Location = route.segments[route.segments.lastIndex].points[loc.pointIndex]
                if (pointOld.latitude == pointLast.latitude && pointOld.longitude == pointLast.longitude)
                    return true
            }
        return false
    }

    val maneuverUpdateListener: ManeuverUpdateListener = object : ManeuverUpdateListener {
        override fun maneuverUpdateListener(
            currentRoadPrimaryName: String?,
            currentRoadSecondaryName: String?,
            maneuverExitNumber: String?,
            maneuverImageId: String?,
            maneuverPoint: Coordinates?,
            maneuverType: String?,
            nextRoadPrimaryName: String?,
            nextRoadSecondaryName: String?,
            maneuverStackTurnImageTTF: String?,
            maneuvers: ManeuverList?
        ) {
            // The stored route is only updated when a refresh listener is set; updateSegments
            // starts from lastSegmentUpdateIndex, and the client then gets a copy plus the last
            // location.
            maneuvers?.let { lman ->
                getSelectedRoute()?.let { route ->
                    clientRouteRefreshListener?.let {
                        route.updateSegments(lman, lastSegmentUpdateIndex)
                        it.invoke(Pair(route.copy(), lastLocationOnRoute))
                    }
                }
            }
        }
    }

    val trafficListener: TrafficListenerAdapter =
        object : TrafficListenerAdapter() {

            override fun trafficChanged(p0: TrafficInformation?) {
            }

            // Only incident and congestion events are handled; other types, and the two other
            // overrides, do nothing.
            override fun trafficEventUpdate(traffic: TrafficEvent) {
                when (traffic.type) {
                    TrafficEvent.TYPE_INCIDENT -> {
                        clientComtechSegmentListener?.let { listener ->
                            getSelectedRoute()?.let { route ->
                                route.segments?.let { it.map { it as MyComtechSegment }.firstOrNull {
                                    it.incidentID == traffic.maneuverNumber
                                }?.let {
                                    it.updateIncidents(ComtechIncident(traffic))
                                    listener.invoke(it.copy())
                                }}
                            }
                        }
                    }
                    TrafficEvent.TYPE_CONGESTION -> {
                        clientComtechSegmentListener?.let { listener ->
                            getSelectedRoute()?.let { route ->
                                route.segments?.let { it.map { it as MyComtechSegment }.firstOrNull {
                                    it.incidentID == traffic.maneuverNumber
                                }?.let {
                                    // Same lookup as the incident branch, but the incident is
                                    // tagged "congestion".
                                    it.updateIncidents(ComtechIncident(traffic, "congestion"))
                                    listener.invoke(it.copy())
                                }}
                            }
                        }
                    }
                }
            }

            override fun disableTrafficAlerted() {
            }
        }

    /**
     * Built fresh on every requestRoute, so the options always start from these values.
     */
    fun getDefaulRouteOptions(): RouteOptions {
        val defaultRouteOptions = RouteOptions(0, 0, 0)
        defaultRouteOptions.setPronunStyle("female-5-aac-v3")
        return defaultRouteOptions
    }

    /**
     * Created once per requestRoute; changes here apply only to sessions started afterwards.
     */
    private fun getDefaultPreferences(): Preferences {
        val defaultPreferences = Preferences()
        defaultPreferences.setNaturalGuidanceEnabled(true)
        defaultPreferences.setLaneGuidanceEnabled(true)
        defaultPreferences.setDownloadableAudioEnabled(false)
        defaultPreferences.setOffRouteIgnoreCount(OFF_ROUTE_TWO)
        defaultPreferences.setRecalcCriteria(Preferences.OFF_ROUTE_DETECTION_LEVEL_TIGHT)
        defaultPreferences.setSupportedPhoneticsFormats("IPA,NT-SAMPA,X-SAMPA")
        defaultPreferences.setNavTrafficFor(Preferences.NAV_TRAFFIC_FOR_ALERT_ONLY)
        defaultPreferences.setMeasurement(LTKContext.Measurement.NON_METRIC)
        defaultPreferences.setMultipleRoutes(true)
        return defaultPreferences
    }

    // first segment (from startSegmentIndex on) whose accumulated bounds contain the location, with the closest point in it
    private fun findSegmentIndexAndClosestPointIndex(coordinates: Location, startSegmentIndex: Int = lastSegmentUpdateIndex): android.util.Pair<Int, Int> {
        var res: android.util.Pair<Int, Int> = android.util.Pair(-1, -1)
        getSelectedRoute()?.let { route ->
            val bound = LatLngBound()
            for (i in startSegmentIndex..route.segments.lastIndex) {
                val list = route.segments[i].points.map {
                    Location("").init(it.latitude, it.longitude)
                }
                bound.include(list)
                if (bound.contains(coordinates)) {
                    // The closest point is only searched within the chosen segment, by
                    // great-circle distance in metres.
                    var minv= Double.MAX_VALUE
                    var minInx= -1
                    list.forEachIndexed { index, l ->
                        val d = SphericalUtilCoordinates.computeDistanceBetween(coordinates, l) // m
                        if(d<minv){
                            minv = d
                            minInx = index
                        }
                    }
                    return android.util.Pair(i, minInx)
                }
            }
        }
        return res
    }

    // find on route the segment and point index closest to the location
    internal suspend fun findSegmentIndexAndClosestPointIndexFromLocation(route: MyRoute, location: Location) : android.util.Pair<Int, Int> {
        // Brute-force search over every point of every segment; strict < keeps the earliest of
        // equal distances, and a route with no points gives (-1, -1).
        val segments = route.segments
        var minv = Double.MAX_VALUE
        var minSegIndex = -1
        var minPointIndex = -1
        for (segInx in 0..segments.lastIndex) {
            segments[segInx].points.forEachIndexed { pointInx, nxtLocation ->
                val d = SphericalUtilCoordinates.computeDistanceBetween(location, nxtLocation) // m
                if (d < minv) {
                    minv = d
                    minSegIndex = segInx
                    minPointIndex = pointInx
                }
            }
        }
        return android.util.Pair(minSegIndex, minPointIndex)
    }

    internal suspend fun getRouteRefreshOnNewLocation(newLocation: Location): Pair<MyRoute, LocationOnRoute?>? {
        var retVal: Pair<MyRoute, LocationOnRoute?>? = null
        // Runs on Dispatchers.Default and works on a copy of the selected route, so the stored
        // route is not touched.
        withContext(Dispatchers.Default) {
            // With no selected route the block ends early and retVal stays null.
            val route = getSelectedRoute()?.copy() ?: return@withContext
            val segmentAndPointIndex = findSegmentIndexAndClosestPointIndexFromLocation(route, newLocation)
            if (segmentAndPointIndex.first in 0..route.segments.lastIndex) {
                val points = route.segments[segmentAndPointIndex.first].points
                // Heading is -1 because a raw location carries no heading.
                val locationOnRoute = LocationOnRoute(newLocation, -1, route)
                locationOnRoute.segmentIndex = segmentAndPointIndex.first
                if (segmentAndPointIndex.second in 0..points.lastIndex) {
                    locationOnRoute.pointIndex = segmentAndPointIndex.second
                    locationOnRoute.point = points[segmentAndPointIndex.second]
                }
                retVal = Pair(route, locationOnRoute)
            }
        }
        return retVal
    }
}
