/*
 * Feeds camera movements into a producer channel as Location values. Updates that arrive while an
 * animation is in progress are skipped, so only non-animated camera changes reach collectors.
 */
package com.jallatro.comtechmap

import android.location.Location
import android.util.Log
import com.evridor.map3d.MapController
import com.evridor.map3d.model.CameraParameters
import com.jallatro.comtechmap.adapters.Location
import kotlinx.coroutines.channels.ProducerScope

class CameraUpdateListener(private val scope: ProducerScope<Location>) :
  MapController.OnCameraUpdateListener {
  override fun onCameraUpdate(parameters: CameraParameters) {
    // The animating flag comes from the shared animation-done adapter. While it is true, the
    // update is only logged and then dropped, not queued.
    if (!ComtechMapWrapper.animationDoneListenerAdapter.animating)
    {
      // The camera position is converted to a Location before it is logged and sent.
      parameters.position.Location().let {
        Log.d(ComtechMapWrapper.currentScreenName,"cameraUpdateFlow callback: ${it.latitude},${it.longitude}")
        // trySend() never suspends the map callback; a location the channel cannot take is not
        // delivered.
        scope.trySend(it)
      }
    }
    else {
      Log.d(ComtechMapWrapper.currentScreenName, "cameraUpdateFlow animating in progress")
    }
  }
}
