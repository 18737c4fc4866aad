/*
 * One-shot camera listener for moveTo. On the first camera update it detaches itself, then runs
 * and clears the queued moveToListeners. It then forwards the update to localCameraUpdateLister
 * and reinstalls that listener on the map.
 */
package com.jallatro.comtechmap

import android.util.Log
import com.evridor.map3d.MapController
import com.evridor.map3d.model.CameraParameters
import com.jallatro.comtechmap.ComtechMapWrapper.currentScreenName
import com.jallatro.comtechmap.ComtechMapWrapper.localCameraUpdateLister
import com.jallatro.comtechmap.ComtechMapWrapper.mapView
import com.jallatro.comtechmap.ComtechMapWrapper.moveToListeners
import com.jallatro.comtechmap.ComtechMapWrapper.tag

object MoveToCameraUpdateListener : MapController.OnCameraUpdateListener {

    override fun onCameraUpdate(parameters: CameraParameters) {
        mapView.controller.setCameraUpdateListener(null)
        moveToListeners.forEach { it() }
        // Clearing makes each queued callback run only once.
        moveToListeners.clear()
        localCameraUpdateLister?.onCameraUpdate(parameters)
        mapView.controller.setCameraUpdateListener(localCameraUpdateLister)
        Log.d(tag, "$currentScreenName: moveTo completed")
    }
}
