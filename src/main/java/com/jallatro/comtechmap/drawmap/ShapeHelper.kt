/*
 * Adds polylines, circles and polygons to the controller of ComtechMapWrapper.mapView, wraps each
 * result in a ShapeWrapper, and provides geometry helpers over Location lists. For route drawing,
 * drawColorSegmentedPolyline joins the route's segments into one point list with color runs, each
 * ending at a point index, and then calls drawPolyline. The segment-list builders split a line of
 * n points into runs by the same end-index rule. reducePolyline thins a line by merging the points
 * that lie near an anchor, and convexPolygonFromPolyline builds an outline around a line at a
 * fixed distance. The top-level defaults are read as default arguments on each call, and
 * defaultStrokeColor can be reassigned.
 */
package com.jallatro.comtechmap.drawmap

import android.graphics.Bitmap
import android.location.Location

import com.evridor.common.data.ColorSegment
import com.evridor.common.data.Coordinates
import com.evridor.common.data.PatternSegment
import com.evridor.common.data.SegmentAttribute
import com.evridor.map3d.model.CircleParameters
import com.evridor.map3d.model.PolygonParameters
import com.evridor.map3d.model.PolylineParameters
import com.jallatro.comtechmap.ComtechMapWrapper
import com.jallatro.comtechmap.adapters.Coordinates
import com.jallatro.comtechmap.adapters.SphericalUtilCoordinates
import com.jallatro.mapcommon.common.LatLngBound
import com.jallatro.mapcommon.common.routes.LocationOnRoute
import com.jallatro.mapcommon.common.routes.MyRoute
import com.jallatro.mapcommon.common.routes.RouteStatus
import com.jallatro.mapcommon.common.shapes.ShapeWrapper

val defaultFillColor = 0x07F2F240
val defaultOutlineColor = 0xFF00FF
/**
 * 0xFF0000FF is a Long literal beyond Int range, so toInt keeps its 32 bits as a negative Int.
 * Because this is a var, reassigning it changes the default for every later drawCircle or
 * drawPolygon call that omits a stroke color.
 */
var defaultStrokeColor = 0xFF0000FF.toInt()
val defaultStrokeWidth: Float = 5*4f


/**
 * The outlineWidth default is computed from lineWidth on each call, so a lineWidth of 10 gives 5.
 * A null id throws at the !! below, so the default is -1.
 */
fun drawPolyline( points: List<Location>
                  , segments: List<SegmentAttribute>? = null
                  , color: Int = 0xFFFF
                  , lineWidth: Int = 10
                  , outlineColor: Int? = defaultOutlineColor
                  , outlineWidth: Int? = lineWidth/2
                  , id: Int? = -1
): ShapeWrapper {

    val polylineParameters: PolylineParameters = PolylineParameters()

    points.forEach{ polylineParameters.addPoints(it.Coordinates()) }

    polylineParameters.width(lineWidth.toFloat())

    outlineColor?.let { polylineParameters.setOutlineColor(it) }
    // toByte keeps only the low 8 bits, so widths above 127 wrap: 200 becomes -56.
    outlineWidth?.let { polylineParameters.setOutlineWidth(it.toByte()) }

    // without explicit segments the whole line is drawn in a single color
    segments
        ?.let{ polylineParameters.unhighlightColor(color).segmentAttributes(it) }
        ?: polylineParameters
                .segmentAttributes(getSolidColorSegments(points.size, color))
                .unhighlightColor(color)


    // The shape is added to the live map here, and then it is marked selected before being
    // wrapped.
    val polyLine = ComtechMapWrapper.mapView.controller.addPolyline(polylineParameters)
        .apply{ setSelected(true) }

    val shapeWrapper = ShapeWrapper(polyLine, id!!)

    return shapeWrapper
}


/**
 * Throws if routeRefreshParams.second is null. Example: segment sizes 3, 4 and 5 with segIndex 1
 * and pointIndex 2 give runs ending at 5 (STALE), at 6 (segment 1's status, only when segment 2's
 * status differs) and at 11 (the last status).
 */
fun drawColorSegmentedPolyline(
    routeRefreshParams: Pair<MyRoute, LocationOnRoute?>,
    lineWidth: Int,
    color: Int = 0x000000,
    outlineColor: Int? = null,
    outlineWidth: Int? = null,
    id: Int = -1,
    colorQuery: (RouteStatus) -> Int

): ShapeWrapper
{
    val route = routeRefreshParams.first
    val locationOnRoute = routeRefreshParams.second!!
    val segIndex = locationOnRoute.segmentIndex
    val pointIndex = locationOnRoute.pointIndex

    val colorsegments = mutableListOf<ColorSegment>()

    // If segIndex matches no segment, this STALE value colors the whole line through the final
    // run.
    var lastStatus = RouteStatus.STALE

    val points = mutableListOf<Location>()

    // the color changes at the current position on the route and wherever the route status changes after it
    for (i_sa in route.segments.withIndex() ) {

        val (i, sa) = i_sa
        points.addAll(sa.points)

        if (i == segIndex) {
            // This is the offset of the current segment's first point in the joined list plus
            // pointIndex, which is the current position.
            val point_index = points.size - sa.points.size + pointIndex

            colorsegments.add(ColorSegment(point_index, colorQuery(RouteStatus.STALE)))
            lastStatus = sa.routeStatus
        }
        else
            if (i > segIndex && sa.routeStatus != lastStatus) {
                // The run ends on the last point of the previous segment, so a new color starts at
                // this segment's first point.
                val point_index = points.size - sa.points.size-1

                colorsegments.add(ColorSegment(point_index, colorQuery(lastStatus)))
                lastStatus = sa.routeStatus

            }

    }
    // Closes the last open run at the final point, so every point is covered.
    colorsegments.add(ColorSegment(points.lastIndex, colorQuery(lastStatus)))

   return drawPolyline(points, colorsegments, color, lineWidth, outlineColor, outlineWidth, id)

}



/**
 * With a bitmap, the whole line uses one bitmap pattern run, and the outline width falls back to
 * drawPolyline's lineWidth/2.
 */
fun drawSimplePolyline( points: List<Location>
                        , lineWidth:Int, color:Int
                        , outlineColor: Int?
                        , bitmap: Bitmap?=null
                        , id: Int = -1
): ShapeWrapper {

    // Without a bitmap the line is drawn in a single color with the given lineWidth and
    // outlineColor.
    val polyLine = bitmap
                ?.let { drawPolyline(points, bitmapPolyline(points.size, it), color, lineWidth, outlineColor, id = id)}
                ?: drawPolyline(points, color = color, lineWidth = lineWidth, outlineColor = outlineColor, id= id)

    return polyLine

}


/**
 * Pattern, then color, then pattern, in thirds: 9 points give runs ending at 2, 5 and 8.
 */
fun getSolidDashdSolid( noPoints: Int
                        ,bitmap: Bitmap
                        , color:Int
) = if (noPoints < 4) emptyList<SegmentAttribute>() else
    arrayListOf<SegmentAttribute>(
            PatternSegment(noPoints/3 - 1, bitmap, 0f)
            ,ColorSegment((noPoints*2)/3 - 1, color)
            ,PatternSegment(noPoints - 1, bitmap, 0f)
    )

fun getSolidColorSegments(noPoints: Int, color:Int): ArrayList<SegmentAttribute> {

    return arrayListOf<SegmentAttribute>(
            ColorSegment(noPoints-1, color)
        )

}

/**
 * With fewer than 2 points it returns an empty list. That list is still non-null, so drawPolyline
 * uses it instead of its solid-color fallback.
 */
fun bitmapPolyline(noPoints: Int, bitmap: Bitmap) = if (noPoints/2 < 1) emptyList<SegmentAttribute>() else
        arrayListOf<SegmentAttribute>(
            PatternSegment(noPoints-1, bitmap, 0f)
        )

/**
 * Color, then pattern, then color, in thirds. Fewer than 3 points give an empty list.
 */
private fun solidBitmapSolidPolyline(noPoints: Int, color:Int, bitmap: Bitmap) = if (noPoints/3 < 1) emptyList<SegmentAttribute>() else
    arrayListOf<SegmentAttribute>(
        ColorSegment(noPoints/3 - 1, color)
        ,PatternSegment((noPoints*2)/3 - 1, bitmap, 0f)
        ,ColorSegment(noPoints-1, color)
    )

/**
 * Returns a new list one point longer that ends on the first point, and the input is not changed.
 * An empty input throws at points[0].
 */
fun closePolyline(points: List<Location>): List<Location> {

    val newlist = ArrayList(points)

    newlist.add( points[0])

    return newlist

}

fun drawCircle( lat: Double ,lon: Double ,radius: Float
                ,strokeWidth:Float =5f
                ,strokeColor: Int = defaultStrokeColor
                ,fillColor: Int = defaultFillColor )
= CircleParameters()
        .center(Coordinates(lat,lon))
        .radius(radius)
        .setMeter(true)
        .fillColor(fillColor)
        .strokeColor(strokeColor)
        .visible(true)

        .let { ComtechMapWrapper.mapView.controller.addCircle(it) }

        .let { ShapeWrapper(it) }

fun drawPolygon(points: List<Location>
    , strokeColor: Int = defaultStrokeColor
    , fillColor: Int = defaultFillColor
    , strokeWidth: Float = defaultStrokeWidth
    , id: Int = -1
): ShapeWrapper {

    var shape = PolygonParameters().visible(true)
        .strokeColor(strokeColor)
        .fillColor(fillColor)
        .strokeWidth(strokeWidth)

    val list = points.map{Coordinates(it.latitude, it.longitude)}

    shape = shape.coordinates(list)

    return ComtechMapWrapper.mapView.controller.addPolygon(shape).let {
        // The id is set after construction, because the circle path wraps without one.
        ShapeWrapper(it).apply{this.id = id}
    }

}


// min distance 1000m ~ 1km
fun reducePolyline(poly: List<Location>, distance:Double =1000.0): List<Location> {
    // poly[0] is kept as the anchor. The points after it that lie within distance of it collapse
    // into one center point from the bound, and the first farther point and everything after it
    // are reduced recursively. Each recursive list is at least one point shorter than poly, so the
    // recursion ends.
    val reduced = ArrayList<Location>()

    if (poly.size > 0) {
        val bound = LatLngBound()
        var remainder:List<Location> = listOf()
        for(i in 1..(poly.lastIndex))
            // The scan stops at the first far point, so a near point that comes after it is not
            // merged.
            if (SphericalUtilCoordinates.computeDistanceBetween(poly[0], poly[i]) < distance)
                bound.include(poly[i])
            else {
                remainder = poly.subList(i, poly.size)
                break
            }

        if (bound.hasLocation())
            reduced.add(bound.getCenterLocation())
        else if (poly.size > 1) {
            reduced.add(poly[1])
            remainder = remainder.drop(1)
        }

        if (remainder.size > 0) {
            reduced.addAll(remainder)
            // The recursion starts from the merged point or poly[1], which then serves as the
            // anchor for the next stretch.
            val reduced1 = reducePolyline(reduced, distance)

            reduced.clear()
            reduced.add(poly[0])
            reduced.addAll(reduced1)
        }
        else
            reduced.add(0, poly[0])

    }

    return reduced
}

/**
 * Needs at least 2 points, because points[lastIndex-1] is read. Headings are clockwise from north,
 * so +90 is the right side and +270 the left.
 */
fun convexPolygonFromPolyline(points: List<Location>, radiusInMeters:Float =1000f): ArrayList<Location>{
    // corners lie radiusInMeters to both sides of each segment; the first point gets a cap behind it,
    // the last point a cap beyond it

    val pnts = ArrayList<Location>()
    val frontline = ArrayList<Location>()
    val backline = ArrayList<Location>()

    val lastIndex = points.lastIndex

    val r = radiusInMeters.toDouble()
    val degrees = 360.0

    for (i in 0..(lastIndex-1)) {

        val l1 = points[i]
        val l2 = points[i+1]

        val heading = SphericalUtilCoordinates.computeHeading(l1, l2)

        if (i==0) {
            // The start cap lies r behind the first point. Its left and right corners begin the
            // outline, and the left corner also closes it.
            val pe_1 = SphericalUtilCoordinates.computeOffset(l1, r, (heading + 180) % degrees)
            val pe_2 = SphericalUtilCoordinates.computeOffset(l1, r, heading)

            val p1 = SphericalUtilCoordinates.computeOffset(pe_1, r, (heading + 270) % degrees)
            val p2 = SphericalUtilCoordinates.computeOffset(pe_1, r, (heading + 90) % degrees)

            frontline.add(p1)
            frontline.add(p2)

            backline.add(p1)
        }

        val p1 = SphericalUtilCoordinates.computeOffset(l1, r, (heading + 90) % degrees)
        val p2 = SphericalUtilCoordinates.computeOffset(l1, r, (heading + 270) % degrees)

        frontline.add(p1)
        // Left corners are prepended, so the backline runs from the end of the line back to the
        // start.
        backline.add(0, p2)

    }

    val pe_1 = points[lastIndex]
    val pe_2 = points[lastIndex-1]

    val heading = SphericalUtilCoordinates.computeHeading(pe_2, pe_1)

    // The end cap lies r beyond the last point. Its right corner ends the frontline and also
    // begins the backline, followed by its left corner.
    val p1e = SphericalUtilCoordinates.computeOffset(pe_1, r, heading)
    val p1 = SphericalUtilCoordinates.computeOffset(p1e, r, (heading + 90) % degrees)
    val p2 = SphericalUtilCoordinates.computeOffset(p1e, r, (heading + 270) % degrees)

    frontline.add(p1)
    backline.add(0, p2)
    backline.add(0, p1)

    // Frontline then backline trace the ring right side first, and the ring starts and ends on the
    // start cap's left corner.
    pnts.addAll(frontline)
    pnts.addAll(backline)


    return pnts
}
