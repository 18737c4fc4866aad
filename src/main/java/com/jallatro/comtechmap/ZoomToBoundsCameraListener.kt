/*
 * One-shot camera listener for zoomToBounds. The first camera update logs, runs the optional done
 * callback, then puts localCameraUpdateLister back as the map's camera listener in place of this
 * one.
 */
package com.jallatro.comtechmap

import android.util.Log
import com.evridor.map3d.MapController
import com.evridor.map3d.model.CameraParameters
import com.jallatro.comtechmap.ComtechMapWrapper.currentScreenName
import com.jallatro.comtechmap.ComtechMapWrapper.localCameraUpdateLister
import com.jallatro.comtechmap.ComtechMapWrapper.mapView
import com.jallatro.comtechmap.ComtechMapWrapper.tag

class ZoomToBoundsCameraListener(
        private val zoomDoneListener: (() -> Unit)?
) : MapController.OnCameraUpdateListener {

    override fun onCameraUpdate(parameters: CameraParameters) {
        Log.d(tag, "$currentScreenName: zoomToBounds returned from camera update")
        // A null callback is skipped.
        zoomDoneListener?.invoke()
        mapView.controller.setCameraUpdateListener(localCameraUpdateLister)
    }
}
