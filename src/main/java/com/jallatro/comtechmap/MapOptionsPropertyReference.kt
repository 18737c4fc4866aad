/*
 * Bound reference whose get and set read and write MapUtils.mapOptions on the receiver given at
 * construction.
 */
package com.jallatro.comtechmap

import com.evridor.map3d.MapOptions
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference to MapUtils.mapOptions, used for its lateinit check
class MapOptionsPropertyReference(utils: MapUtils) : MutablePropertyReference0Impl(utils, MapUtils::class.java, "mapOptions", "getMapOptions()Lcom/evridor/map3d/MapOptions;", 0) {

    /**
     * Any value that is not a MapOptions, null included, fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as MapUtils).mapOptions = value as MapOptions
    }

    override fun get(): Any {
        // Throws while mapOptions is still unset.
        return (receiver as MapUtils).mapOptions
    }

}
