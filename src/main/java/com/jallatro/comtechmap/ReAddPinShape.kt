package com.jallatro.comtechmap

import com.jallatro.comtechmap.drawmap.PinExtended
import com.jallatro.mapcommon.common.shapes.ShapeWrapper

object ReAddPinShape: (ShapeWrapper) -> ShapeWrapper? {
  /**
   * Only PinExtended shapes with non-null pin parameters are re-added; others are skipped.
   * Gives the re-added pin.
   */
  override fun invoke(item: ShapeWrapper): ShapeWrapper? =
    (item.shape as? PinExtended)?.let { pe ->
      (pe.pinParameters)?.let { pp ->
        ShapeWrapper(PinExtended(ComtechMapWrapper.mapView.controller.addPin(pp), pe.pinId, pp))
      }
    }
}
