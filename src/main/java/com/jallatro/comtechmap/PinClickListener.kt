/*
 * Turns a tapped map pin into its pin id, its string key from shapeCacheManager and its latitude
 * and longitude, looked up among the pins cached for the current screen.
 */
package com.jallatro.comtechmap

import com.evridor.map3d.MapController
import com.evridor.map3d.model.Pin
import com.jallatro.comtechmap.ComtechMapWrapper.currentScreenName
import com.jallatro.comtechmap.ComtechMapWrapper.shapeCacheManager

class PinClickListener(
        private val onPinListener: (Triple<Int, String, Pair<Double, Double>>) -> Unit
) : MapController.OnPinClickListener {

    override fun onPinClick(pin: Pin) {
        // Pins that are not found there are ignored.
        shapeCacheManager.findFirstPin(currentScreenName, pin)?.let {
            onPinListener(Triple(it.second.pinId, it.first, Pair(it.second.comtechPin.position.latitude, it.second.comtechPin.position.longitude)))
        }
    }
}
