/*
 * Bound reference whose get and set read and write ComtechMapWrapper.lastScreenName on the given
 * wrapper.
 */
package com.jallatro.comtechmap

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference to ComtechMapWrapper.lastScreenName, used for its lateinit check
class RegisterLastScreenNameReference(wrapper: ComtechMapWrapper) : MutablePropertyReference0Impl(wrapper, ComtechMapWrapper::class.java, "lastScreenName", "getLastScreenName()Ljava/lang/String;", 0) {

    /**
     * Any value that is not a String, null included, fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as ComtechMapWrapper).lastScreenName = value as String
    }

    /**
     * Throws while lastScreenName is still unset.
     */
    override fun get(): Any = (receiver as ComtechMapWrapper).lastScreenName

}
