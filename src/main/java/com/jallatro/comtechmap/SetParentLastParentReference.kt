/*
 * Bound reference whose get and set read and write ComtechMapWrapper.lastParent on the given
 * wrapper.
 */
package com.jallatro.comtechmap

import android.widget.FrameLayout
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference to ComtechMapWrapper.lastParent, used for its lateinit check
class SetParentLastParentReference(wrapper: ComtechMapWrapper) : MutablePropertyReference0Impl(wrapper, ComtechMapWrapper::class.java, "lastParent", "getLastParent()Landroid/widget/FrameLayout;", 0) {

    /**
     * Any value that is not a FrameLayout, null included, fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as ComtechMapWrapper).lastParent = value as FrameLayout
    }

    /**
     * Throws while lastParent is still unset.
     */
    override fun get(): Any = (receiver as ComtechMapWrapper).lastParent
}
