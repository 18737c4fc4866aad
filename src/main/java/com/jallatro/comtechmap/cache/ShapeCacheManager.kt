/*
 * Keeps a cache of drawn map shapes for each screen, grouped by shape kind and category, so a
 * screen's shapes can be hidden, removed or redrawn later. Each screen name maps to one
 * ShapeCacheElement, which is created on the first add for that screen. The clear methods hide
 * polylines, circles and polygons but take pins off the map entirely. drawAllShapes shows the
 * hidden shapes again and rebuilds pins from their stored parameters. Screen bounds and camera
 * params are also kept per screen.
 */
package com.jallatro.comtechmap.cache

import com.evridor.map3d.model.Circle
import com.evridor.map3d.model.Pin
import com.evridor.map3d.model.Polygon
import com.evridor.map3d.model.Polyline
import com.jallatro.comtechmap.drawmap.PinExtended
import com.jallatro.comtechmap.drawmap.addPin
import com.jallatro.mapcommon.common.LatLngBound
import com.jallatro.mapcommon.common.shapes.ShapeWrapper
import java.util.HashMap
import java.util.Optional

class ShapeCacheManager {
	/**
	 * Keyed by screen name. Entries are created only by the addCached methods; every other method
	 * does nothing, or returns empty or null, for a screen with no entry.
	 */
	val mapDrawCache = HashMap<String, ShapeCacheElement>()

	fun addCachedPin(
		screenName: String,
		category: String = "default",
		pin: ShapeWrapper
	) {
		val element = mapDrawCache[screenName]
		// When an entry exists, put returns that same non-null previous element, so the fallback
		// runs only when the screen had no entry. A new ShapeCacheElement holding just this pin is
		// then created; the other add methods follow the same pattern.
		if (element == null || mapDrawCache.put(screenName, element.addPin(category, pin)) == null) {
			mapDrawCache.put(screenName, ShapeCacheElement().addPin(category, pin))
		}

	}

	fun addCachedCircle(
		screenName: String,
		category: String = "default",
		circle: ShapeWrapper
	) {
		val element = mapDrawCache[screenName]
		if (element == null || mapDrawCache.put(screenName, element.addCircle(category, circle)) == null) {
			mapDrawCache.put(screenName, ShapeCacheElement().addCircle(category, circle))
		}
	}

	fun addCachedPolyline(
		screenName: String,
		category: String = "default",
		polyline: ShapeWrapper
	) {
		val element = mapDrawCache[screenName]
		if (element == null || mapDrawCache.put(
				screenName,
				element.addPolyline(category, polyline)
			) == null
		) {
			mapDrawCache.put(
				screenName,
				ShapeCacheElement().addPolyline(category, polyline)
			)
		}

	}

	fun addCachedPolygon(
		screenName: String,
		category: String = "default",
		polygon: ShapeWrapper
	) {
		val element = mapDrawCache[screenName]
		if (element == null || mapDrawCache.put(
				screenName,
				element.addPolygon(category, polygon)
			) == null
		) {
			mapDrawCache.put(
				screenName,
				ShapeCacheElement().addPolygon(category, polygon)
			)
		}
	}

	fun clearPins(
		screenName: String,
		category: String = "default",
		deleteFromCache: Boolean
	) {
		mapDrawCache[screenName]?.apply {
			// Pins are removed from the map in both branches, unlike other shapes, which are only
			// hidden. deleteFromCache decides whether the category group is dropped as well;
			// keeping the group lets drawAllShapes rebuild the pins.
			if (deleteFromCache) {
				applyToPins(category) { (it.shape as PinExtended).comtechPin.remove() }
				deletePinCategoryGroup(category)
			} else {
				applyToPins(category) { (it.shape as PinExtended).comtechPin.remove() }
			}
		}
	}

	fun deletePins(screenName: String, category: String = "default", id: Int) {
		mapDrawCache[screenName]?.apply {
			// The predicate removes each matching pin from the map as a side effect, then returns
			// whether it matched so deletePin can drop the cached entry.
			deletePin(category) {
				val pinExtended = it.shape as PinExtended
				val matches = pinExtended.pinId == id
				if (matches) {
					pinExtended.remove()
				}
				matches
			}
			// An emptied category is dropped so it does not linger as a group with no pins.
			if (pinCount(category) == 0) {
				deletePinCategoryGroup(category)
			}
		}
	}

	fun clearPolylines(
		screenName: String,
		category: String = "default",
		deleteFromCache: Boolean
	) {
		mapDrawCache[screenName]?.apply {
			if (deleteFromCache) {
				applyToPolylines(category) { (it.shape as Polyline).remove() }
				deletePolylineCategoryGroup(category)
			} else {
				// Without deleteFromCache the polyline stays cached and is only hidden, so
				// drawAllShapes can show it again.
				applyToPolylines(category) { (it.shape as Polyline).setVisible(false) }
			}
		}
	}

	fun clearCircles(
		screenName: String,
		category: String = "default",
		deleteFromCache: Boolean
	) {
		mapDrawCache[screenName]?.apply {
			if (deleteFromCache) {
				applyToCircles(category) { (it.shape as Circle).remove() }
				deleteCircleCategoryGroup(category)
			} else {
				applyToCircles(category) { (it.shape as Circle).setVisible(false) }
			}
		}
	}

	fun clearPolygons(
		screenName: String,
		category: String = "default",
		deleteFromCache: Boolean,
		id: Int = -1
	) {
		mapDrawCache[screenName]?.apply {
			if (deleteFromCache) {
				applyToPolygons(category) { (it.shape as Polygon).remove() }
				deletePolygonCategoryGroup(category)
			} else {
				applyToPolygons(category) { (it.shape as Polygon).setVisible(false) }
			}
		}
	}

	fun clearAllShapes(
		screenName: String,
		deleteFromCache: Boolean,
		onCompletion: (() -> Unit)? = null
	) {
		// Each clear call looks the screen up again by name. onCompletion runs only when the
		// screen has an entry, so an unknown screen gives the caller no callback.
		mapDrawCache[screenName]?.apply {
			getPolylineCategories().forEach {
				clearPolylines(screenName, it, deleteFromCache)
			}

			getPinCategories().forEach {
				clearPins(screenName, it, deleteFromCache)
			}

			getCircleCategories().forEach {
				clearCircles(screenName, it, deleteFromCache)
			}

			getPolygonCategories().forEach {
				clearPolygons(screenName, it, deleteFromCache)
			}

			onCompletion?.invoke()
		}
	}

	fun drawAllShapes(screenName: String, onCompletion: (() -> Unit)? = null) {
		mapDrawCache[screenName]?.apply {

			getPolylineCategories().forEach { category ->
				applyToPolylines(category) { (it.shape as Polyline).setVisible(true) }
			}

			getCircleCategories().forEach { category ->
				applyToCircles(category) { (it.shape as Circle).setVisible(true) }
			}

			getPolygonCategories().forEach { category ->
				applyToPolygons(category) { (it.shape as Polygon).setVisible(true) }
			}

			// tmpCache collects the newly created pins. A pin with no pinParameters, or whose
			// addPin returns null, is never added, so it is absent from what replacePinMap
			// receives.
			val tmpCache = ShapeCacheElement()

			// Pins are removed when cleared, so they are re-created from their parameters
			getPinCategories().forEach { category ->
				applyToPins(category) {
					val existingPin = it.shape as PinExtended
					existingPin.pinParameters?.apply {
						addPin(existingPin.pinId, this)?.apply {
							tmpCache.addPin(category, this)
						}
					}
				}
			}

			replacePinMap(tmpCache)

			onCompletion?.invoke()
		}
	}

	fun getLatLngBounds(screenName: String): Optional<LatLngBound> {
		// A screen with no cache entry yields Optional.empty.
		return mapDrawCache[screenName]?.screenBounds ?: Optional.empty()
	}

	fun setLatLngBounds(screenName: String, bounds: LatLngBound?) {
		mapDrawCache[screenName]?.apply {
			// Does nothing for a screen that is not cached yet, so bounds set before the first add
			// are lost. A null argument stores Optional.empty.
			screenBounds = Optional.ofNullable(bounds)
		}
	}

	fun setCameraParams(screenName: String, cameraParams: ShapeWrapper?) {
		mapDrawCache[screenName]?.apply {
			this.cameraParams = Optional.ofNullable(cameraParams)
		}
	}

	fun getCameraParams(screenName: String): Optional<ShapeWrapper> {
		return mapDrawCache[screenName]?.cameraParams ?: Optional.empty()
	}

	/**
	 * Returns null when the screen is not cached, otherwise whatever the element's own search
	 * returns.
	 */
	internal fun findFirstPin(screenName: String, pin: Pin): Pair<String, PinExtended>? {
		return mapDrawCache[screenName]?.findFirstPin(pin)
	}

	internal fun findAllPolylines(screenName: String, polylines: List<Polyline>): List<Pair<Int, String>>? {
		return mapDrawCache[screenName]?.findAllPolylines(polylines)
	}

	fun wipeCache() {
		// Only drops the cache entries; no shape is removed or hidden, so anything still drawn
		// stays on the map with nothing tracking it.
		mapDrawCache.clear()
	}
}
