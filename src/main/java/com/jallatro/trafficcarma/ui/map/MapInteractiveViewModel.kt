/*
 * Holds map interaction state for the UI as LiveData of Optional values, where empty means nothing
 * is selected or reported. On creation it clears three of them and registers a scroll callback
 * with ComtechMapWrapper that forwards scroll reports only once the map is ready.
 * listenForUserScrollUpdates starts boundary watching around an anchor, or stops it when given
 * null.
 */
package com.jallatro.trafficcarma.ui.map

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallatro.comtechmap.ComtechMapWrapper
import java.util.Optional

class MapInteractiveViewModel : ViewModel() {

    val pinSelection: MutableLiveData<Optional<Triple<Int, String, Pair<Double, Double>>>> = MutableLiveData()
    val polyLineSelections: MutableLiveData<Optional<List<Pair<Int, String>>>> = MutableLiveData()
    val userScrollBoundaryExceeded: MutableLiveData<Optional<Location>> = MutableLiveData()
    /**
     * Not set in initMembers, so it holds no value until the first scroll is posted.
     */
    val userScrolledLocation: MutableLiveData<Optional<Pair<Location, Triple<Float, Float, Float>>>> = MutableLiveData()

    init {
        initMembers()

        ComtechMapWrapper.notifyOnUserScroll {
            if(ComtechMapWrapper.isMapReady()) userScrolledLocation.postValue(Optional.of(it))
        }
    }

    fun initMembers(){
        pinSelection.value = Optional.empty()
        polyLineSelections.value = Optional.empty()
        userScrollBoundaryExceeded.value = Optional.empty()
    }

    fun listenForUserScrollUpdates(anchorLocation: Location?){
        if(anchorLocation != null) ComtechMapWrapper.listenForUserScrollCompletion(anchorLocation) { userScrollBoundaryExceeded.postValue(Optional.of(it)) }
        else ComtechMapWrapper.stopListeningForUserScrollCompletion()
    }
}
