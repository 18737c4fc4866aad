@file:JvmName("ComtechExtensionsKt")
@file:JvmMultifileClass
package com.jallatro.comtechmap.adapters

import android.location.Location

// Kept apart from ComtechExtensions.kt, which needs the SDK, so Location.init builds without it.
fun Location.init(latitude: Double, longitude: Double): Location {
    this.latitude = latitude
    this.longitude = longitude

    return this
}
