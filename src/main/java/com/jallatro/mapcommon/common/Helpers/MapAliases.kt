/*
 * Gives library-neutral names to the Google Maps Android types, such as coordinates, bounds,
 * shapes, markers, tile overlays, camera updates and the option builders for each shape. Code
 * written against these names is tied to that library only through the targets listed here.
 */
package com.jallatro.mapcommon.common.Helpers

//by what type of map do we expect to represent here
typealias NativeMapLatLng = com.google.android.gms.maps.model.LatLng
typealias NativeMapPolyline = com.google.android.gms.maps.model.Polyline
typealias NativeMapPolygon = com.google.android.gms.maps.model.Polygon
typealias NativeMapCircle = com.google.android.gms.maps.model.Circle
typealias NativeMapLatLngBound = com.google.android.gms.maps.model.LatLngBounds
typealias NativeMapMarker = com.google.android.gms.maps.model.Marker
typealias NativeMapTileOverlay = com.google.android.gms.maps.model.TileOverlay
typealias NativeMapTileProvider = com.google.android.gms.maps.model.TileProvider
typealias NativeMapCameraUpdate = com.google.android.gms.maps.CameraUpdate
typealias NativeMapCameraPosition = com.google.android.gms.maps.model.CameraPosition
/**
 * Unlike the other targets, this one is the Android graphics point, an integer x/y pair, not a
 * maps model type.
 */
typealias NativeMapPoint = android.graphics.Point
typealias NativeMapPolylineOptions = com.google.android.gms.maps.model.PolylineOptions
typealias NativeMapPolygonOptions = com.google.android.gms.maps.model.PolygonOptions
typealias NativeMapCircleOptions = com.google.android.gms.maps.model.CircleOptions
typealias NativeMapTileOverlayOptions = com.google.android.gms.maps.model.TileOverlayOptions
typealias NativeMapMarkerOptions = com.google.android.gms.maps.model.MarkerOptions
