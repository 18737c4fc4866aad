/*
 * Gets and sets the repository's nav property; get can return null.
 */
package com.jallatro.comtechmap.model

import com.evridor.navigation.Navigation

class NavPropertyReference(private val repository: MyComtechRoutesRepository) {
    fun get(): Navigation? = repository.nav

    fun set(value: Navigation) {
        repository.nav = value
    }
}
