package com.jallatro.trafficcarma.data.iface

//called when map has been generated
interface MapReadyListener {
    /**
     * Called after map generation; implementations get no map argument.
     */
    fun onMapReady()
}
