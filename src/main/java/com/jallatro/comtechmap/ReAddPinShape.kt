package com.jallatro.comtechmap

import com.jallatro.comtechmap.drawmap.PinExtended
import com.jallatro.mapcommon.common.shapes.ShapeWrapper

object ReAddPinShape: (ShapeWrapper) -> Unit {
  /**
   * Only PinExtended shapes with non-null pin parameters are re-added; others are skipped.
   */
  override fun invoke(item: ShapeWrapper) {
    (item.shape as? PinExtended)?.let { pe ->
      (pe.pinParameters)?.let { pp ->
        ComtechMapWrapper.mapView.controller.addPin(pp)
      }
    }
  }
}
