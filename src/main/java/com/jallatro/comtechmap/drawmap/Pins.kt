/*
 * Adds pins through ComtechMapWrapper's mapView controller and wraps each as a ShapeWrapper around
 * a PinExtended keeping the caller's pinId and parameters. Both addPin overloads add nothing and
 * return null when the map is not ready; the first builds its parameters with getPinParameters.
 */
package com.jallatro.comtechmap.drawmap

import android.graphics.Bitmap

import com.evridor.common.data.Coordinates
import com.evridor.map3d.model.Pin
import com.evridor.map3d.model.PinParameters
import com.jallatro.comtechmap.ComtechMapWrapper
import com.jallatro.mapcommon.common.shapes.ShapeWrapper

/**
 * Java callers also get variants without anchorX and anchorY, which then take 0.5 and 1.
 */
@JvmOverloads
fun addPin(pinId: Int, lat: Double, lon: Double, bitmap: Bitmap, anchorX: Float=0.5f, anchorY: Float=1f): ShapeWrapper? {
    var pin: Pin? = null
    var pinParameters : PinParameters? = null
    if(ComtechMapWrapper.isMapReady()) {
        pinParameters = getPinParameters(lat = lat, lon = lon, bitmap = bitmap, anchorX = anchorX, anchorY = anchorY)
        pin = ComtechMapWrapper.mapView.controller.addPin( pinParameters )
    }
    return pin?.let {ShapeWrapper(PinExtended(it, pinId, pinParameters)) }
}

fun addPin(pinId: Int, pinParameters: PinParameters): ShapeWrapper? {
    var pin: Pin? = null
    if(ComtechMapWrapper.isMapReady()) {
        pin = ComtechMapWrapper.mapView.controller.addPin( pinParameters )
    }
    return pin?.let {ShapeWrapper(PinExtended(it, pinId, pinParameters)) }
}

/**
 * Anchors default to 0 here, not addPin's 0.5 and 1; with no bitmap only the position is set.
 */
fun getPinParameters(lat: Double, lon: Double, bitmap: Bitmap?=null, anchorX: Float=0f, anchorY: Float=0f): PinParameters {
    val pinParameters = PinParameters()
    pinParameters.position(Coordinates(lat,lon))
    bitmap?.let {
        val imageInfo = PinParameters.PinImageInfo()
        imageInfo.bitmap(it)
        imageInfo.pinAnchor(anchorX, anchorY)
        // The same image is used whether the pin is selected or not.
        pinParameters.setUnselectedImage(imageInfo)
        pinParameters.setSelectedImage(imageInfo)
    }
    return pinParameters
}
