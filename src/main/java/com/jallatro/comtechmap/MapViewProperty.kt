/*
 * Mutable property reference to the wrapper's mapView, reading and writing it on the receiver
 * through get and set.
 */
package com.jallatro.comtechmap

import com.evridor.map3d.MapView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class MapViewProperty(wrapper: ComtechMapWrapper) : MutablePropertyReference0(wrapper) {
  override fun get(): Any = (receiver as ComtechMapWrapper).mapView
  override val name: String get() = "mapView"
  override fun getOwner(): KDeclarationContainer { return ComtechMapWrapper::class }
  override fun getSignature(): String { return "getMapView()Lcom/evridor/map3d/MapView;"}
  /**
   * The cast to MapView makes a null value, or any other type, throw.
   */
  override fun set(value: Any?) { (receiver as ComtechMapWrapper).mapView = value as MapView }
}
