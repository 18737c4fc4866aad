/*
 * Copies zoom, tilt and heading from a shape whose payload is CameraParameters into the shared
 * ObjectRef. Any other shape leaves it unchanged.
 */
package com.jallatro.comtechmap

import com.evridor.map3d.model.CameraParameters
import com.jallatro.mapcommon.common.shapes.ShapeWrapper
import java.util.function.Consumer
import kotlin.jvm.internal.Ref

class SavedCameraParamsConsumer<T>(val cameraParams: Ref.ObjectRef<Triple<Float,Float,Float>>): Consumer<ShapeWrapper> {
  override fun accept(item: ShapeWrapper) {
    (item.shape as? CameraParameters)?.let { cp ->
      cameraParams.element = Triple(cp.zoomLevel, cp.tiltAngle, cp.headingAngle)
    }

  }
}
