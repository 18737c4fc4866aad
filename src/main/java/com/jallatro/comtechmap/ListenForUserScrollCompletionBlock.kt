package com.jallatro.comtechmap

import android.location.Location
import android.util.Log
import com.jallatro.comtechmap.drawmap.OnLocationChangeInMeters
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onEach

/** collect any map camera scroll events and evaluate them against the anchor location.
 *  If the scroll event was far enough away from the anchor location
 *  then we call the given listener.
 */
suspend fun listenForUserScrollCompletionBlock(distanceThreshold: Int, anchorLocation: Location, listener: (Location) -> Unit) {
  try {
    Log.d(
      ComtechMapWrapper.currentScreenName,
      "listenForUserScrollCompletion launched"
    )
    // debounce(500) keeps only a location followed by 500 ms of quiet, so one scroll is judged
    // once where it settles.
    ComtechMapWrapper.cameraUpdateFlow.debounce(500)
      .onEach { location ->
        OnLocationChangeInMeters(
          location,
          distanceThreshold,
          anchorLocation
        ) { rc ->
          if (rc > 0) {
            listener(location)
          }
        }
      }
      .collect()
  }

  finally {
    // Also runs on cancellation, since collect ends only when the flow closes or the coroutine is
    // cancelled.
    Log.d(
      ComtechMapWrapper.currentScreenName,
      "listenForUserScrollCompletion exiting, bye*bye"
    )
  }
}
