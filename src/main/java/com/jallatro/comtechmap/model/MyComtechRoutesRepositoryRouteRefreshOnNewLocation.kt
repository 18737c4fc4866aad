/*
 * Locates a new position on a copy of the selected route and hands back the route together with
 * the segment and point index closest to that position.
 */
package com.jallatro.comtechmap.model

import android.location.Location
import com.jallatro.mapcommon.common.routes.LocationOnRoute
import com.jallatro.mapcommon.common.routes.MyRoute
import kotlin.jvm.internal.Ref

internal suspend fun routeRefreshOnNewLocation(newLocation: Location, result: Ref.ObjectRef<Pair<MyRoute, LocationOnRoute>>) {
    var routeResult = MyComtechRoutesRepository.getSelectedRouteCopy()
    if (routeResult == null) {
        // With no selected route, result.element is left unchanged, so the caller keeps whatever
        // value it held before.
        return
    }
    // The pair's first element is the segment index and its second is the index of the closest
    // point within that segment.
    val segmentPair = MyComtechRoutesRepository.findSegmentIndexAndClosestPointIndexFromLocation(routeResult, newLocation)
    val segIndex = segmentPair.first
    val pointIndex = segmentPair.second
    val locationOnRouteResult = LocationOnRoute()
    locationOnRouteResult.segmentIndex = segIndex
    locationOnRouteResult.pointIndex = pointIndex
    // The result is written into the caller's Ref instead of being returned, and the route is a
    // copy, so the caller cannot change the repository's selected route through it.
    result.element = Pair(routeResult, locationOnRouteResult)
}
