/*
 * Builds a routes-module Place from this package's Place by copying the id, coordinates, address,
 * icon, new-record flag, name, order and POI id onto a new instance.
 */
package com.jallatro.trafficcarma.data.place

fun Place.Place(): com.jallatro.mapcommon.common.routes.Place {
    return com.jallatro.mapcommon.common.routes.Place().apply {
        id = this@Place.id
        latitude = this@Place.latitude
        longitude = this@Place.longitude
        address = this@Place.address
        iconId = this@Place.iconId
        recordIsNew = this@Place.recordIsNew
        name = this@Place.name
        order = this@Place.order
        poiId = this@Place.poiId
    }
}
