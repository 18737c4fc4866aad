/*
 * Pairs a route with an optional position on it, building the base route from the wrapped route's
 * data.
 */
package com.jallatro.comtechmap.routes

import com.jallatro.mapcommon.common.routes.LocationOnRoute

data class MyComtechRouteRefreshed (val myComtechRoute : MyComtechRoute, val locationOnRoute : LocationOnRoute? = null) : MyComtechRoute(myComtechRoute.routeInformation, myComtechRoute.tcRouteID, myComtechRoute.startPlace, myComtechRoute.endAddress) {

}
