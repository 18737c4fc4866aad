/*
 * Exposes the repository's nav property as a mutable property reference, so code holding this
 * object can read or replace the Navigation of the repository instance passed in as receiver.
 */
package com.jallatro.comtechmap.model

import com.evridor.navigation.Navigation
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class MyComtechRoutesRepositoryAddLocalListenersNav(receiver: MyComtechRoutesRepository) : MutablePropertyReference0Impl(receiver, MyComtechRoutesRepository::class.java, "nav", "getNav()Lcom/evridor/navigation/Navigation;", 0) {
    public override fun get(): Any? {
        return (this.receiver as MyComtechRoutesRepository).nav
    }

    /**
     * The value is cast to Navigation before it is stored, so passing any other type fails with a
     * ClassCastException and leaves nav unchanged.
     */
    public override fun set(value: Any?) {
        (this.receiver as MyComtechRoutesRepository).nav = value as Navigation
    }
}
