/*
 * Passes the pairs that shapeCacheManager finds for the tapped polylines on the current screen to
 * the callback.
 */
package com.jallatro.comtechmap

import com.evridor.map3d.MapController
import com.evridor.map3d.model.Polyline
import com.jallatro.comtechmap.ComtechMapWrapper.currentScreenName
import com.jallatro.comtechmap.ComtechMapWrapper.shapeCacheManager

class PolylineClickListener(
        private val onPolylineListener: (List<Pair<Int, String>>) -> Unit
) : MapController.OnPolylineClickListener {

    override fun onPolylineClick(polylines: Array<Polyline>) {
        // A null lookup result skips the callback, but an empty list is still passed on.
        shapeCacheManager.findAllPolylines(currentScreenName, polylines.toList())?.let {
            onPolylineListener(it)
        }
    }
}
