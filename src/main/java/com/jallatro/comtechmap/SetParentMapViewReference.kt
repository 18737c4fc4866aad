/*
 * Bound reference giving get and set access to ComtechMapWrapper.mapView through the wrapper
 * passed in.
 */
package com.jallatro.comtechmap

import com.evridor.map3d.MapView
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference to ComtechMapWrapper.mapView, used for its lateinit check
class SetParentMapViewReference(wrapper:ComtechMapWrapper) : MutablePropertyReference0Impl(wrapper, ComtechMapWrapper::class.java, "mapView", "getMapView()Lcom/evridor/map3d/MapView;", 0) {

    /**
     * A non-MapView value, or null, fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as ComtechMapWrapper).mapView = value as MapView
    }

    /**
     * Throws if mapView has not been assigned yet.
     */
    override fun get(): Any {
        return (receiver as ComtechMapWrapper).mapView
    }
}
