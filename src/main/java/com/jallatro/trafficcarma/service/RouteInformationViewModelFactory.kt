/*
 * Passes a component name to view models whose constructor takes an Application and a String,
 * choosing that constructor by reflection.
 */
package com.jallatro.trafficcarma.service

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RouteInformationViewModelFactory(val application: Application, val componentName: String?) : ViewModelProvider.AndroidViewModelFactory(application) {
    // Instantiates the model through its (Application, String) constructor
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // If no constructor matches, it[0] throws IndexOutOfBoundsException; a null componentName
        // is passed through as null.
        return modelClass.constructors
                .filter { it.parameterTypes.toList().run { size == 2 && contains(Application::class.java) && contains(String::class.java) } }
                .let {
                    it[0].newInstance(application, componentName) as T
                }
    }
}
