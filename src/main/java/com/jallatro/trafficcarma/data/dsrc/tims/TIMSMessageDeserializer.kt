/*
 * After POJODeserializer maps JSON into a TIMSMessage, this attaches a Location built from the
 * center latitude and longitude of each part and each geometry, then returns the base
 * postDeserialize result.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

import android.location.Location

import com.jallatro.comtechmap.adapters.init

class TIMSMessageDeserializer : POJODeserializer<TIMSMessage>(TIMSMessage::class.java) {
    override fun postDeserialize(result: TIMSMessage): TIMSMessage {
        // A null parts list or a null geometries list is skipped, leaving those messages without
        // center points.
        result.parts?.forEach { part ->
            part.centerPoint = Location("").init(part.center_lat, part.center_lon)
            part.geometries?.forEach { geometry ->
                geometry.centerPoint = Location("").init(geometry.center_lat, geometry.center_lon)
            }
        }
        return super.postDeserialize(result)
    }
}
