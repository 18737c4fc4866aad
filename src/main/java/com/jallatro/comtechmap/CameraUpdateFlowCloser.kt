/*
 * Tears down the camera-update flow: it detaches the camera listener from the map controller and
 * then closes the producer scope, which ends the flow for its collectors.
 */
package com.jallatro.comtechmap

import android.location.Location
import android.util.Log
import kotlinx.coroutines.channels.ProducerScope

class CameraUpdateFlowCloser(private val scope: ProducerScope<Location>):
  () -> Unit {
  override fun invoke() {
    Log.d(ComtechMapWrapper.currentScreenName, "cameraUpdateFlow exiting, bye*bye")
    ComtechMapWrapper.mapView.controller.setCameraUpdateListener(null)
    scope.close()
  }
}
