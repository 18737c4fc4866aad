/*
 * Bound reference whose get and set read and write MapUtils.ltkContext on the receiver given at
 * construction.
 */
package com.jallatro.comtechmap

import com.evridor.common.LTKContext
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference to MapUtils.ltkContext, used for its lateinit check
class LtkContextPropertyReference(utils: MapUtils) : MutablePropertyReference0Impl(
        utils, MapUtils::class.java, "ltkContext", "getLtkContext()Lcom/evridor/common/LTKContext;", 0) {

    /**
     * Any value that is not an LTKContext, null included, fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as MapUtils).ltkContext = value as LTKContext
    }

    override fun get(): Any {
        // Throws while ltkContext is still unset.
        return (receiver as MapUtils).ltkContext
    }

}
