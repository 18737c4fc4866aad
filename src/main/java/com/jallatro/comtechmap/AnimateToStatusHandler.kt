/*
 * Handles camera animation status callbacks: when an animation finishes or is interrupted, it runs
 * the pending move-to listeners, clears them and unregisters itself from the map controller.
 */
package com.jallatro.comtechmap

import android.util.Log
import com.evridor.map3d.MapController

object AnimateToStatusHandler: (Int, MapController.AnimationStatus) -> Unit {
  override fun invoke(i: Int, status: MapController.AnimationStatus) {
    Log.d(ComtechMapWrapper.tag, "animateTo status: " + status)

    if ((status == MapController.AnimationStatus.ANIMATION_STATUS_FINISHED) || (status == MapController.AnimationStatus.ANIMATION_STATUS_INTERRUPTED)) {
      ComtechMapWrapper.moveToListeners?.let { listeners ->
        listeners.forEach { listener -> listener() }
        // Clearing after the loop means each queued listener fires once per completed animation.
        ComtechMapWrapper.moveToListeners.clear()
        Log.d(ComtechMapWrapper.tag, "${ComtechMapWrapper.currentScreenName}: animateTo completed")
      }
      // Later animations need a fresh done-listener registered.
      ComtechMapWrapper.mapView.controller.setOnCameraAnimationDoneListener(null)
    }
  }
}
