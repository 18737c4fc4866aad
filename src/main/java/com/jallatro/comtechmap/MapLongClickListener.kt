/*
 * Adapts the map's long-press callback to a Kotlin function, handing it the pressed point
 * converted by Location().
 */
package com.jallatro.comtechmap

import android.location.Location
import com.evridor.common.data.Coordinates
import com.evridor.map3d.MapController
import com.jallatro.comtechmap.adapters.Location

class MapLongClickListener(private val onLongClickListener: (Location) -> Unit) : MapController.OnMapLongClickListener {
    override fun onMapLongClick(coordinate: Coordinates) {
        onLongClickListener(coordinate.Location())
    }
}
