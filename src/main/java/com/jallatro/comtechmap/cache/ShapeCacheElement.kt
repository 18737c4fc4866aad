/*
 * Keeps map shapes grouped by category name, with one map of category to list for each of pins,
 * polylines, polygons and circles, plus optional screen bounds and camera parameters. Every map
 * starts with an empty "default" category. Adding a polyline, polygon or circle creates its
 * category in all four maps, while adding a pin creates it only in the pin map and replaces any
 * pin with the same pinId. Deleting a category rebuilds that map without it, but "default" is only
 * emptied and never removed. Lookups cast each stored shape to PinExtended or Polyline, so each
 * map must hold only that kind.
 */
package com.jallatro.comtechmap.cache

import com.evridor.map3d.model.Pin
import com.evridor.map3d.model.Polyline
import com.jallatro.comtechmap.drawmap.PinExtended
import com.jallatro.mapcommon.common.LatLngBound
import com.jallatro.mapcommon.common.shapes.ShapeWrapper
import java.util.Optional

data class ShapeCacheElement(
        private var pinMap: HashMap<String, ArrayList<ShapeWrapper>> = HashMap(),
        private var polylineMap: HashMap<String, ArrayList<ShapeWrapper>> = HashMap(),
        private var polygonMap: HashMap<String, ArrayList<ShapeWrapper>> = HashMap(),
        private var circleMap: HashMap<String, ArrayList<ShapeWrapper>> = HashMap(),
        var screenBounds: Optional<LatLngBound> = Optional.empty(),
        var cameraParams: Optional<ShapeWrapper> = Optional.empty())
{
	init
	{
		// Ensures pinCount() with no argument and a delete of "default" always find a list.
		addCategoriesForEachCache("default")
	}

	/**
	 * Because all four maps get the key, a category first used by addPolyline also shows up in
	 * getPinCategories.
	 */
	private fun addCategoriesForEachCache(category: String) = this.also {
		addSingleCategory(category, pinMap)
		addSingleCategory(category, polylineMap)
		addSingleCategory(category, polygonMap)
		addSingleCategory(category, circleMap)
	}

	private fun <T> addSingleCategory(category: String, map: HashMap<String, ArrayList<T>>)
	{
		// An existing list is left alone, so adding a category again never drops its shapes.
		if (!hasCategory(category, map))
			map[category] = arrayListOf()
	}

	fun deletePinCategoryGroup(category: String) = Unit.also {
		pinMap = deleteShapeCategoryGroup(category, pinMap)
	}

	fun deletePolylineCategoryGroup(category: String) = Unit.also {
		polylineMap = deleteShapeCategoryGroup(category, polylineMap)
	}

	fun deleteCircleCategoryGroup(category: String) = Unit.also {
		circleMap = deleteShapeCategoryGroup(category, circleMap)
	}

	fun deletePolygonCategoryGroup(category: String) = Unit.also {
		polygonMap = deleteShapeCategoryGroup(category, polygonMap)
	}

	private fun <T> deleteShapeCategoryGroup(category: String, map: HashMap<String, ArrayList<T>>): HashMap<String, ArrayList<T>>
	{
		// Matching ignores case, so "DEFAULT" also lands here; only the list under the exact
		// spelling passed is cleared, and the "default" key stays in the map.
		if (category.equals("default", ignoreCase = true))
			map[category]?.clear()
		else
		{
			// The caller must store the returned map, as each public delete method does.
			val newMap = HashMap<String, ArrayList<T>>()
			val keys = ArrayList<String>()

			map.keys.forEach {
				// Keys are compared exactly, so deleting "foo" keeps "Foo". The kept
				// lists go into the new map without being copied.
				if (it != category)
					keys.add(it)
			}

			keys.forEach {
				map[it]?.let { elements ->
					newMap[it] = elements
				}
			}

			return newMap
		}

		return map
	}

	fun <T> hasCategory(category: String, map: HashMap<String, ArrayList<T>>): Boolean
	{
		return map.containsKey(category)
	}

	/**
	 * Example: if the category holds pins with ids 1, 2 and 3, adding a new pin 2 removes the old
	 * one and appends the new one, giving 1, 3, 2. A shape that is not a PinExtended makes the
	 * cast throw.
	 */
	fun addPin(category: String, pin: ShapeWrapper) = replaceElement(category, pin, pinMap) { me, you ->
		(me.shape as PinExtended).pinId == (you.shape as PinExtended).pinId
	}

	/**
	 * A category that does not exist is a no-op.
	 */
	fun deletePin(category: String, predicate: (ShapeWrapper) -> Boolean) = deleteElement(category, pinMap, predicate)

	fun addPolyline(category: String, polyline: ShapeWrapper) = addElement(category, polyline, polylineMap)

	fun addPolygon(category: String, polygon: ShapeWrapper) = addElement(category, polygon, polygonMap)

	fun addCircle(category: String, circle: ShapeWrapper) = addElement(category, circle, circleMap)

	fun applyToPins(category: String, modifier: (ShapeWrapper) -> Unit) = Unit.also {
		if (hasCategory(category, pinMap)) pinMap[category]?.let { applyToElements(it, modifier) }
	}

	fun applyToPolylines(category: String, modifier: (ShapeWrapper) -> Unit) = Unit.also {
		if (hasCategory(category, polylineMap)) polylineMap[category]?.let { applyToElements(it, modifier) }
	}

	fun applyToPolygons(category: String, modifier: (ShapeWrapper) -> Unit) = Unit.also {
		if (hasCategory(category, polygonMap)) polygonMap[category]?.let { applyToElements(it, modifier) }
	}

	fun applyToCircles(category: String, modifier: (ShapeWrapper) -> Unit) = Unit.also {
		if (hasCategory(category, circleMap)) circleMap[category]?.let { applyToElements(it, modifier) }
	}

	/**
	 * Duplicates are allowed: adding the same polyline twice stores it twice.
	 */
	private fun <T> addElement(category: String, shape: T, map: HashMap<String, ArrayList<T>>) = this.also {
		addCategoriesForEachCache(category)
		map[category]?.add(shape)
	}

	private fun <T> deleteElement(category: String, map: HashMap<String, ArrayList<T>>, predicate: (T) -> Boolean) = this.also {
		map[category]?.let { list ->
			list.iterator().also {
				while (it.hasNext())
					// Removing through the iterator avoids a ConcurrentModificationException while
					// looping.
					if (predicate(it.next())) it.remove()
			}
		}
	}

	private fun <T> replaceElement(category: String, shape: T, map: HashMap<String, ArrayList<T>>, matcher: (T, T) -> Boolean) = this.also {
		addSingleCategory(category, map)

		map[category]?.let { list ->
			try
			{
				// first throws NoSuchElementException when nothing matches, which the catch turns
				// into a plain append.
				val oldPin = list.first { matcher(it, shape) }
				list.remove(oldPin)
				list.add(shape)
			}
			catch (_: NoSuchElementException)
			{
				list.add(shape)
			}
		}
	}

	private fun <T> applyToElements(list: ArrayList<T>, modifier: (T) -> Unit) = list.forEach(modifier)

	//region Search and retrieve

	fun getPinCategories() = pinMap.keys

	fun getPolylineCategories() = polylineMap.keys

	fun getCircleCategories() = circleMap.keys

	fun getPolygonCategories() = polygonMap.keys

	/**
	 * Returns the category and the first match as a pair, or null. Categories are visited in
	 * HashMap order, so if a shape is in two categories, the one reported is not fixed.
	 */
	private fun <T> findFirst(map: HashMap<String, ArrayList<T>>, predicate: (T) -> Boolean) =
			map.keys.fold(null as Pair<String, T>?) { acc, category ->
				if (acc == null)
				{
					map[category]?.let {
						it.find(predicate).let {
							if (it != null) category to it else acc
						}
					} ?: acc
				} else acc
			}

	/**
	 * With a category, only that key is searched. Categories with no matches are left out of the
	 * result.
	 */
	private fun <T> findAll(map: HashMap<String, ArrayList<T>>, category: String? = null, predicate: (T) -> Boolean) = HashMap<String, List<T>>().also { newMap ->
		val categories = map.keys

		(if (category != null)
			map.keys.stream().filter { it == category }.iterator()
		else
			categories.iterator()).forEach {
			map[it]?.filter(predicate)?.let { elementList ->
				if (elementList.any())
					newMap[it] = elementList
			}
		}
	}

	/**
	 * Matches on equality of the wrapped comtechPin, not on pinId.
	 */
	internal fun findFirstPin(pin: Pin) = findFirst(pinMap) { (it.shape as PinExtended).comtechPin == pin }?.let {
		it.first to (it.second.shape as PinExtended)
	}

	internal fun pinCount(category: String = "default") = pinMap[category]?.size ?: 0

	/**
	 * The pair is flipped to (shape id, category), unlike the (category, shape) pair from
	 * findFirst.
	 */
	internal fun findFirstPolyline(polyline: Polyline) = findFirst(polylineMap) { (it.shape as Polyline) == polyline }?.let { it.second.id to it.first }

	internal fun findAllPolylines(polylines: List<Polyline>) = findAll(polylineMap) { polylines.contains(it.shape as Polyline) }
			.flatMap { map -> map.value.map { it.id to map.key } }            // Return a list of (polylineId, categoryName)

	/**
	 * A null pinID matches every pin in the category.
	 */
	internal fun findAllPins(category: String, pinID: Int? = null) = findAll(pinMap, category) { shapeWrapper ->
		(pinID == null) || ((shapeWrapper.shape as PinExtended).let { it.pinId == pinID })
	}
			.flatMap { map -> map.value.map { (it.shape as PinExtended).pinId to map.key } }   // Return a list of (pinId, categoryName)

	//endregion

	//region Replace map

	fun replacePinMap(newCacheElement: ShapeCacheElement)
	{
		// Clearing removes "default" too; it comes back only if the source's "default" has pins.
		pinMap.clear()
		// Only categories holding pins are copied, since addPin creates each category. Pins with
		// the same pinId in one category collapse to the last one.
		newCacheElement.getPinCategories().forEach { category ->
			newCacheElement.applyToPins(category) { shapeWrapper ->
				addPin(category, shapeWrapper)
			}
		}
	}

	//endregion
}
