/*
 * Provides file-level helpers that draw traffic geometry and build marker bitmaps through
 * ComtechMapWrapper. TIMS geometries go into the wrapper's "tims" caches. DSRC lane lines and lane
 * boundary polygons are drawn and then appended to a ShapeWrapper container that the caller
 * supplies. Bitmaps are built from resources, so context must be assigned before any bitmap is
 * first requested.
 */
package com.jallatro.trafficcarma.ui.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.location.Location
import com.jallatro.comtechmap.ComtechMapWrapper
import com.jallatro.comtechmap.adapters.init
import com.jallatro.comtechmap.drawmap.convexPolygonFromPolyline
import com.jallatro.comtechmap.drawmap.drawCircle
import com.jallatro.comtechmap.drawmap.drawPolygon
import com.jallatro.comtechmap.drawmap.drawPolyline
import com.jallatro.mapcommon.common.shapes.ShapeWrapper
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.data.dsrc.SignalLane
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage
import org.slf4j.LoggerFactory
import java.util.Locale

/**
 * Every resource lookup reads this. getDiamondEraseBitmap reads it without an isInitialized check,
 * so that function throws if context is still unassigned.
 */
lateinit var context: Context
val RED = ComtechMapWrapper.fromAndroidColor(Color.RED)
val REDTRANS = ComtechMapWrapper.fromAndroidColor(Color.RED, 127)

val WHITE = ComtechMapWrapper.fromAndroidColor(Color.WHITE)
val WHITETRANS = ComtechMapWrapper.fromAndroidColor(Color.WHITE, 127)

val BLUE = ComtechMapWrapper.fromAndroidColor(Color.BLUE)
val BLUETRANS = ComtechMapWrapper.fromAndroidColor(Color.BLUE, 127)

val BLACK = ComtechMapWrapper.fromAndroidColor(Color.BLACK)
val BLACKTRANS = ComtechMapWrapper.fromAndroidColor(Color.BLACK, 127)

val GREEN = ComtechMapWrapper.fromAndroidColor(Color.GREEN)
val GREENTRANS = ComtechMapWrapper.fromAndroidColor(Color.GREEN, 127)

val BROWN = ComtechMapWrapper.fromAndroidColor(0xFFD66A2B.toInt())
val BROWNTRANS = ComtechMapWrapper.fromAndroidColor(0xFFD66A2B.toInt(), 127)

val YELLOW = ComtechMapWrapper.fromAndroidColor(Color.YELLOW)
val YELLOWTRANS = ComtechMapWrapper.fromAndroidColor(Color.YELLOW, 127)

val ORANGE = ComtechMapWrapper.fromAndroidColor(0xFFF55A00.toInt())
val ORANGTRANS = ComtechMapWrapper.fromAndroidColor(0xFFF55A00.toInt(), 127)

val PURPLE: Int = 0x2E0C33BF

val defaultFillColor = 0x07F2F240
val defaultStrokeColor = 0xFF0000FF.toInt()
val defaultDashLength = 20f

val ingresColor=0XF5EA1FFF.toInt()
val egressColor=0X00AC0867

val DUMMY_COLOR=0XFFAAAAAA.toInt()
val dsrcOutlineFillColor=0X40B0AEAD.toInt()

/**
 * The value is computed on first read and then kept. If context is unset at that moment,
 * generateBitmap returns null, and lazy caches that null for good.
 */
val route_start: Bitmap? by lazy {
    generateBitmap(R.drawable.route_start)
}
val route_end:Bitmap? by lazy {
    generateBitmap(R.drawable.route_end)
}
val red_dash: Bitmap? by lazy {
    generateBitmap(R.drawable.red_dash)
}

val bead_bitmap: Bitmap? by lazy {
    getBeadBitmap()
}
val route_direction: Bitmap? by lazy {
    generateBitmap(R.drawable.chevron_route_direction)
}
/**
 * Returns null when context is unassigned. BitmapFactory.decodeResource can also return null when
 * the resource cannot be decoded.
 */
private fun generateBitmap(resourceID: Int): Bitmap? {
    if (::context.isInitialized) {
        val original = BitmapFactory.decodeResource(context.resources, resourceID)
        return original
    }
    return null
}

/**
 * Draws only one part. Each geometry is matched on its lowercased description, so "Circle" matches
 * "circle". Descriptions other than circle, polygon and polyline are skipped, and a null
 * description throws.
 */
fun drawTIMSGeometry(
    timsMessage: TIMSMessage,
    partIndex: Int = 0,
) {
    log.debug("drawing geometry: drawTIMSGeometry")
    timsMessage.parts?.apply {
        // apply is inline, so this return exits drawTIMSGeometry itself. With three parts,
        // lastIndex is 2, so partIndex 3 or -1 draws nothing.
        if (partIndex < 0 || partIndex > lastIndex) return
        val part = get(partIndex)
        part.geometries?.forEach { geometry ->
            when (geometry.description!!.lowercase(Locale.getDefault())) {
                "circle" -> {
                    // All three shape kinds use category "tims", which clearAllGeometry leaves
                    // alone unless it is called with "tims".
                    ComtechMapWrapper.CacheCircle("tims") {
                        drawCircle(
                            lat = geometry.center_lat,
                            lon = geometry.center_lon,
                            radius = geometry.radius.toFloat())
                    }
                }

                "polygon" -> {
                    ComtechMapWrapper.CachePolygon("tims") {
                        drawPolygon(
                            points = geometry.coordinates)
                    }
                }

                "polyline" -> {
                    ComtechMapWrapper.CachePolyline("tims") {
                        drawPolyline(
                            points = geometry.coordinates)
                    }
                }


            }

        }
    }
}

/**
 * Ingress lanes use ingresColor and all other lanes use blue. Each polyline is appended to
 * container so the caller can track it. A null list adds nothing.
 */
fun drawDSRCLanes(
    lanes: List<SignalLane>?,
    container:ArrayList<ShapeWrapper>
) {
    lanes?.forEach { dsrcLane ->
        val laneColor = if (dsrcLane.isIngress) ingresColor else Color.BLUE
        container.add( drawPolyline(
            dsrcLane.points.map { point -> Location("").init(point.latitude, point.longitude) },
            color = laneColor
        ) )
    }
}

/**
 * The default category "default" does not touch the "tims" shapes that drawTIMSGeometry creates.
 */
fun clearAllGeometry(category: String = "default", deleteFromCache: Boolean = true) {
    ComtechMapWrapper.ClearPolylines(category = category, deleteFromCache = deleteFromCache)
    ComtechMapWrapper.ClearPolygons(category = category, deleteFromCache = deleteFromCache)
    ComtechMapWrapper.ClearCircles(category = category, deleteFromCache = deleteFromCache)
}

fun drawDSRCBoundaries(
    lanes: List<SignalLane>?,
    radiusInMeters: Float,
    outlineColor: Int = dsrcOutlineFillColor,
    fillColor: Int = dsrcOutlineFillColor,
    container:ArrayList<ShapeWrapper>
) {
    // Only ingress lanes with at least three points get a boundary. Each lane's points are passed
    // to convexPolygonFromPolyline with radiusInMeters, and the resulting polygon is appended to
    // container.
    lanes?.filter { it.isIngress && it.points.size > 2}?.forEach {
            dsrcLane ->
        container.add(drawPolygon(
            points = convexPolygonFromPolyline(dsrcLane.points.map {
                point -> point.Location()
            }.toList(), radiusInMeters),
            strokeColor = outlineColor,
            fillColor = fillColor
            )
        )
    }
}

fun drawDSRCLaneBoundary(lane: SignalLane,radiusInMeters:Float, container:ArrayList<ShapeWrapper>) {
    // Wrapping the lane in a list applies the same filter, so a non-ingress lane, or a lane with
    // two or fewer points, draws nothing.
    drawDSRCBoundaries(lanes = arrayListOf(lane),
        radiusInMeters = radiusInMeters,
        outlineColor = BLACK,
        fillColor = WHITETRANS,
        container
    )
}

/**
 * Returns null without context. Otherwise it fills a square bitmap with an anti-aliased circle in
 * the bead colour. For a 24 px dimension, the radius is 12 and the centre is (12, 12).
 */
private fun getBeadBitmap(): Bitmap? {
    if (::context.isInitialized) {
        val dim =
            context.resources.getDimensionPixelSize(R.dimen.animated_current_route_bead_size)
        val bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        paint.color =
            context.resources.getColor(R.color.animated_current_route_bead_color, null)

        val radius = dim / 2f
        canvas.drawCircle(radius, radius, radius, paint)
        return bitmap
    }
    return null
}

//draws a black diamond outline on a transparent bitmap
fun getDiamondEraseBitmap(): Bitmap {

    val dim = context.resources.getDimensionPixelSize(R.dimen.animated_current_route_bead_size)
    val bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(bitmap)

    canvas.drawColor(android.graphics.Color.TRANSPARENT)

    val paint = Paint()
    // SRC mode writes the paint's pixels directly instead of blending them with the transparent
    // background.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    paint.color = android.graphics.Color.BLACK
    paint.strokeWidth = 5f

    val width = bitmap.width.toFloat()
    val height = bitmap.height.toFloat()

    // These are four segments joining the edge midpoints, and the -1 offsets keep the endpoints on
    // the last pixel row and column. With dim 24, the corners are (11,0), (23,11), (11,23) and
    // (0,11).
    canvas.drawLines(floatArrayOf(width / 2 - 1, 0f, width - 1, height / 2 - 1,
        width - 1, height / 2 - 1, width / 2 - 1, height - 1,
        width / 2 - 1, height - 1, 0f, height / 2 - 1,
        0f, height / 2 - 1, width / 2 - 1, 0f), paint)
    return bitmap
}


/**
 * Returns a copy that is taller by tagPercent percent, with the original image at the top. Integer
 * division rounds down: height 100 with tagPercent 25 gives 125 rows, while height 10 with
 * tagPercent 5 adds no rows.
 */
fun getBitmapWithAnnotaion(targetBitmap: Bitmap, tagPercent: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(
        targetBitmap.width,
        targetBitmap.height + (targetBitmap.height * tagPercent / 100),
        Bitmap.Config.ARGB_8888,
    )
    val canvas = Canvas(bitmap)
    canvas.drawColor(android.graphics.Color.TRANSPARENT)
    val paint = Paint()
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    canvas.drawBitmap(targetBitmap, 0f, 0f, paint)
    // Clipping to the added rows makes the following drawColor turn only that band white. The
    // original pixels above it are left as they were.
    canvas.clipRect(
        0,
        targetBitmap.height,
        bitmap.width,
        bitmap.height
    )
    canvas.drawColor(android.graphics.Color.WHITE, PorterDuff.Mode.SRC)
    return bitmap
}

/**
 * drawTIMSGeometry uses this top-level logger, which is set up when the file's properties are
 * first initialised.
 */
var log = LoggerFactory.getLogger("MapDisplayUtils")
