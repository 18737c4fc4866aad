/*
 * On start, logs the current screen name and zooms the shared map wrapper to the given bounds.
 */
package com.jallatro.comtechmap

import android.util.Log
import com.jallatro.mapcommon.common.LatLngBound
import java.util.function.Consumer

object ZoomToBoundsOnStart: Consumer<LatLngBound> {
  override fun accept(it: LatLngBound) {
    Log.d(ComtechMapWrapper.tag, "onStart: zoomToBounds for ${ComtechMapWrapper.currentScreenName}")
    ComtechMapWrapper.zoomToBounds(it)
  }
}
