/*
 * Delivers zoom results to every pending zoom listener, then clears them.
 */
package com.jallatro.comtechmap

import android.util.Log
import kotlin.jvm.internal.Ref

class MapZoomCompletion(private val currentZoomLevel: Ref.FloatRef, private val zoomScale: Float): () -> Unit {
  override fun invoke() {
    // The level is read from the FloatRef at call time. For example, level 10 with scale 2 gives
    // (10, 12, 8).
    ComtechMapWrapper.zoomResultsListeners.forEach { listener ->
      listener(Triple(currentZoomLevel.element, currentZoomLevel.element + zoomScale, currentZoomLevel.element - zoomScale))
    }

    ComtechMapWrapper.zoomResultsListeners.clear()
    Log.d(ComtechMapWrapper.tag, "${ComtechMapWrapper.currentScreenName}: mapZoom completed")
  }
}
