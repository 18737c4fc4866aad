package com.jallatro.trafficcarma.data.iface

//map ready listener that ignores the callback
abstract class DoNothingMapReadyListener : MapReadyListener {
    /**
     * Empty body, so map-ready events are dropped unless a subclass overrides this.
     */
    override fun onMapReady() {
    }
}
