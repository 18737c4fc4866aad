/*
 * Configures the map controller the first time the map reports ready. It sets traffic display,
 * disables incidents, selects day mode and applies gesture settings, then hands the initial
 * location to the ready handler.
 */
package com.jallatro.comtechmap

import android.location.Location
import com.evridor.map3d.MapController
import com.evridor.map3d.MapGestureSettings
import com.jallatro.comtechmap.adapters.MapStatusListenerAdapter

class MapReadyListener(
  location: Location,
  val showTraffic: Boolean,
  val mapReadyHandler: (Location) -> Unit,
  val initialLocation: Location
): MapStatusListenerAdapter(location) {
  override fun onMapReady(location: Location?) {
    if (!isMapReady) {
      ComtechMapWrapper.mapView.controller.showTraffic(showTraffic)
      ComtechMapWrapper.mapView.controller.setTrafficIncidentsEnabled(false)
      ComtechMapWrapper.mapView.controller.setNightMode(MapController.NightMode.NIGHTMODE_DAY)
      ComtechMapWrapper.mapView.controller.setGestureSettings(
        MapGestureSettings(false, true, false, true)
      )

      // Setting the flag before calling the handler turns later onMapReady calls into no-ops. The
      // handler receives initialLocation, not the location passed to this callback.
      isMapReady = true
      mapReadyHandler(initialLocation)
    }
  }
}
