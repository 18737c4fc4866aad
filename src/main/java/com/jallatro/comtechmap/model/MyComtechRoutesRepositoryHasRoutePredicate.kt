/*
 * Matches a MyComtechRoute against a fixed pair of start and end Places, so a list of routes can
 * be filtered or searched for one that has these endpoints.
 */
package com.jallatro.comtechmap.model

import com.jallatro.comtechmap.routes.MyComtechRoute
import com.jallatro.mapcommon.common.routes.Place
import java.util.function.Predicate

internal class MyComtechRoutesRepositoryHasRoutePredicate<T>(startAddress: Place, endAddress: Place) : Predicate<MyComtechRoute> {
    private val startAddress: Place
    private val endAddress: Place

    init {
        this.startAddress = startAddress
        this.endAddress = endAddress
    }

    public override fun test(route: MyComtechRoute): Boolean {
        // Both endpoints must be equal under Place's equals; a route with the right start but a
        // different end does not match.
        return route.startAddress == this.startAddress && route.endAddress == this.endAddress
    }
}
