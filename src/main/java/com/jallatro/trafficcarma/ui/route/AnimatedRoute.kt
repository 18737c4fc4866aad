/*
 * Animates several markers ("beads") along the parts of a route that are on screen, drawing them
 * on a transparent SurfaceView that sits above the map. A route change stores the route's points
 * in reverse order. updateSegments then splits them into Segment runs that fall inside the current
 * viewport and sums their geographic and pixel lengths; the pixel sum sets the animation duration.
 * animate creates clusterCount Bead objects whose ValueAnimators start together in one
 * AnimatorSet. On each tick a bead turns its fraction of the total length into a location, erases
 * its previous marker and draws the new one. Every draw is a suspend lambda launched on a
 * main-thread scope, and it only runs once surfaceHolderCallback has been set.
 */
package com.jallatro.trafficcarma.ui.route

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.location.Location
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.animation.LinearInterpolator

import com.jallatro.comtechmap.ComtechMapWrapper
import com.jallatro.comtechmap.adapters.contains
import com.jallatro.comtechmap.adapters.init
import com.jallatro.comtechmap.adapters.SphericalUtilCoordinates
import com.jallatro.mapcommon.common.LatLngBound
import com.jallatro.mapcommon.common.routes.Route
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.ui.map.bead_bitmap
import com.jallatro.trafficcarma.ui.map.getDiamondEraseBitmap
import com.jallatro.trafficcarma.ui.map.getBitmapWithAnnotaion
import com.jallatro.trafficcarma.ui.map.route_end
import com.jallatro.trafficcarma.ui.map.route_start

import java.util.LinkedList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Bead and Segment are inner classes that read points, segments, totalLength and clusterCount from
 * this instance, so recomputing those while beads run changes what the running beads draw.
 */
class AnimatedRoute : SurfaceView {

    var log: Logger = LoggerFactory.getLogger(AnimatedRoute::class.java.simpleName)

    var channel: Channel<Deferred<Unit>> = Channel()

    private var annotatedBitmap: Bitmap? = null
    private var annotatedEraseBitmap: Bitmap? = null

    /**
     * Sums over the visible segments, reset and rebuilt by updateSegments; beads map their
     * animated fraction onto totalLength.
     */
    private var totalLength: Double = 0.0
    private var totalPixelLength: Double = 0.0

    /**
     * Ten milliseconds per on-screen pixel of visible route, so a 500 px path animates over 5000
     * ms. It is computed anew on every read, so it always reflects the last updateSegments.
     */
    private val duration: Long
        get() = (totalPixelLength * 10).toLong()

    private val clusterCount: Int by lazy {
        context.resources.getInteger(R.integer.animated_route_cluster_count)
    }
    /**
     * Time gap between consecutive beads: a 5000 ms duration with five beads gives 1000 ms. Float
     * division means a zero clusterCount yields infinity or NaN rather than an exception.
     */
    private val startDelayOffset: Float
        get() = duration / clusterCount.toFloat()

    /**
     * Holds the route's locations in reverse of the order Route supplies them, so index 0
     * (animated fraction 0) is the route's last point.
     */
    private val points = LinkedList<Location>()

    /**
     * Ordered runs of visible points; each holds index bounds into points, so points must not
     * change without rebuilding these.
     */
    private val segments = LinkedList<Segment>()

    private var boundariesDrawn = false

    /**
     * Every draw method launches nothing while this is null; it is set by
     * initSurfaceHolderCallback or drawPolylineBitmapToSV.
     */
    var surfaceHolderCallback: SurfaceHolderCallbackAdapter? = null

    constructor(context: Context) : super(context) {
        onPostInject()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onPostInject()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onPostInject()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        onPostInject()
    }

    /**
     * Called from every constructor. Z-order on top places this surface above the map's own
     * surface, so markers drawn here show over the map.
     */
    protected fun onPostInject() {
        log.debug("setting SurfaceView Z-Order")
        setZOrderOnTop(true)


        // The package-level context is assigned before bead_bitmap and the bitmap helpers of the
        // same package are read below.
        com.jallatro.trafficcarma.ui.map.context = context.applicationContext
        bead_bitmap?.also { bm ->
            annotatedBitmap = getBitmapWithAnnotaion(bm, 66)
        }
        annotatedEraseBitmap = getBitmapWithAnnotaion(getDiamondEraseBitmap(), 66)
    }

    /**
     * Cancelling the scope stops pending draw coroutines, and later launches on the cancelled
     * scope do not run their bodies.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        surfaceHolderCallback?.cancelAll()
        scope.cancel()
    }

    fun remove() {
        clearBeadAnimation()
    }


    /**
     * Keeps the current points, but their screen positions move with the camera, so segments and
     * pixel lengths are rebuilt. This call also registers the surface callback, which switches
     * drawing on. Beads restart in the in-progress layout.
     */
    fun notifyCameraChanged(route: Route) {
        if (ComtechMapWrapper.isMapReady()) {
            clearBeadAnimation()
            // recompute the visible segments
            updateSegments(route)
            // draw the current route
            initSurfaceHolderCallback()
            animate(true)
        }
    }

    /**
     * updateRoute must run before updateSegments, because segments index into points. This path
     * does not register the surface callback, so bead draws stay idle until it has been set
     * elsewhere.
     */
    fun notifyRouteChanged(route: Route) {
        if (ComtechMapWrapper.isMapReady()) {
            clearBeadAnimation()
            updateRoute(route)
            // draw the current route
            updateSegments(route)
            animate(true)
        }

    }

    private var beadSize =
        context.resources.getDimensionPixelSize(R.dimen.animated_current_route_bead_size)

    /**
     * Needs at least two points. New beads are appended to beads, so callers clear the old ones
     * first.
     */
    internal fun animate(startInProgress: Boolean = false) {
        if (points.size >= 2) {

            // Determine anims
            val animatorSet = AnimatorSet()
            animatorSet.interpolator = LinearInterpolator()

            // When a duration is set on the set, it applies to every child animator and replaces
            // their own. In progress, each bead keeps the duration initAnimator gave it.
            if (!startInProgress) {
                animatorSet.duration = this@AnimatedRoute.duration
            }

            var builder: AnimatorSet.Builder? = null
            // play(first).with(rest) starts all bead animators at the same moment. Their stagger
            // comes from each one's start delay or start value, not from the set.
            for (i in 0 until clusterCount) {
                val b = Bead(i, startInProgress)
                beads += b
                val anim: Animator? = b.animator
                if (builder == null) {
                    builder = animatorSet.play(anim)
                } else {
                    builder = builder.with(anim)
                }
            }

            animatorSet.start()
        }

    }

    private val beads = LinkedList<Bead>()


    /**
     * Iterates over a copy, because cancelling a bead's animator can call onAnimationCancel, which
     * clears beads while the loop runs.
     */
    private fun clearBeadAnimation() {
        beads.toList().forEach { it.remove() }
        beads.clear()
    }

    /**
     * Reversal means beads travel from the route's last point towards its first.
     */
    private fun updateRoute(route: Route) {
        points.clear()
        route.points.asReversed().forEach { points += it }
    }


    /**
     * The points parameter shadows the field and must not be empty, since points[0] is read
     * unconditionally. Start and end markers are drawn first, then the lines between consecutive
     * points.
     */
    fun drawTestRoute(points: List<Location>, color: Int) {
        val drawRouteToSV: suspend (SurfaceHolder?) -> Unit = { surfaceHolder: SurfaceHolder? ->
            surfaceHolder?.apply {
                val canvas = lockCanvas()
                canvas?.apply {
                    val paint = Paint()
                    paint.setColor(color)
                    paint.strokeWidth = 20.0f
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                    // fades each successive line of the route
                    var alphaStep = -1

                    getScreenCoordinates(points[0]).apply {
                        getDirtyRect(route_start!!, first, second).apply {
                            // Draw the point Start
                            drawBitmap(
                                route_start!!,
                                left.toFloat(),
                                top.toFloat(),
                                paint
                            )
                        }
                    }

                    // The rectangle uses route_start's size, so route_end is centred on the last
                    // point only when both bitmaps have the same dimensions.
                    getScreenCoordinates(points.last()).apply {
                        getDirtyRect(route_start!!, first, second).apply {
                            drawBitmap(
                                route_end!!,
                                left.toFloat(),
                                top.toFloat(),
                                paint
                            )
                        }
                    }


                    // Alpha falls one step per line, wrapping every 255 lines: the first line gets
                    // 255, the 255th gets 1, and the 256th gets 255 again.
                    for (i in 1..points.lastIndex) {
                        val previous = getScreenCoordinates(points[i - 1])
                        val current = getScreenCoordinates(points[i])
                        alphaStep++
                        alphaStep %= 255
                        paint.alpha = 255 - alphaStep
                        drawLine(
                            previous.first.toFloat(),
                            previous.second.toFloat(),
                            current.first.toFloat(),
                            current.second.toFloat(),
                            paint
                        )
                    }
                    unlockCanvasAndPost(this)
                    // The canvas has already been posted; this only holds the coroutine for two
                    // seconds.
                    delay(2000)
                }
            }
        }
        // The holder is passed in when the coroutine starts; nothing is drawn unless the surface
        // callback exists.
        surfaceHolderCallback?.let {
            scope.launch {
                drawRouteToSV(holder)
            }
        }

    }

    /**
     * Rebuilds segments from points against the current viewport and resets both length totals
     * first. Each segment's length is read here, which also fills the per-edge distances that
     * Segment.interpolate later relies on.
     */
    fun updateSegments(route: Route) {
        if (ComtechMapWrapper.isMapReady()) {
            segments.clear()
            totalLength = 0.0
            totalPixelLength = 0.0

            var startIndex = -1
            // Filter out segments not in view.
            val visibleRegion = ComtechMapWrapper.getVisibleRegion()
            // The viewport is reduced to a box spanned by its north-west and south-east corners.
            val visibleBounds: LatLngBound =
                LatLngBound()
                    .include(visibleRegion.northWest)
                    .include(visibleRegion.southEast)

            // Closed rectangle from the route's two bounding coordinates: corners (lat1,lon1),
            // (lat2,lon1), (lat2,lon2), (lat1,lon2), then the first corner again to close it.
            val coordinates = mutableListOf<Location>()


            Location("").init(
                route.boundingCoordinate1.latitude,
                route.boundingCoordinate1.longitude
            ).also {
                coordinates.add(
                    it
                )
            }
            Location("").init(
                route.boundingCoordinate2.latitude,
                route.boundingCoordinate1.longitude
            ).also {
                coordinates.add(
                    it
                )
            }
            Location("").init(
                route.boundingCoordinate2.latitude,
                route.boundingCoordinate2.longitude
            ).also {
                coordinates.add(
                    it
                )
            }
            Location("").init(
                route.boundingCoordinate1.latitude,
                route.boundingCoordinate2.longitude
            ).also {
                coordinates.add(
                    it
                )
            }
            Location("").init(
                route.boundingCoordinate1.latitude,
                route.boundingCoordinate1.longitude
            ).also {
                coordinates.add(
                    it
                )
            }

            // The rectangle is cached under the key "bounds", so each call replaces the previous
            // entry under that key.
            coordinates.toList().also { bounds ->
                ComtechMapWrapper.CachePolyline("bounds", UpdateSegmentsShape(bounds))
                log.debug("Drawing drawPolylineBitmapToSV")

                boundariesDrawn = true
            }

            // Scans for runs of consecutive visible points; startIndex is -1 while outside a run.
            for ((i, point) in points.withIndex()) {
                if (visibleBounds.contains(point)) {
                    if (startIndex == -1) {
                        startIndex = i
                    }
                } else {
                    // A run closes at the first hidden point. With points 3 to 5 visible and point
                    // 6 hidden, this yields Segment(2, 7), covering points 2 to 6, so the line
                    // reaches the view edge on both sides.
                    if (startIndex != -1) {
                        // Align a segment at either end where it intersects the edge of the current view.
                        val startSegmentIndex = if (startIndex == 0) 0 else startIndex - 1
                        val endSegmentIndex = i + 1
                        val segment = Segment(startSegmentIndex, Math.min(endSegmentIndex, points.size))
                        segments += segment
                        totalLength += segment.length
                        totalPixelLength += segment.pixelLength
                        startIndex = -1
                    }
                }
            }

            // A run still open at the end extends to the last point. If every point is visible
            // this is Segment(0, points.size).
            if (startIndex != -1) {
                // Align a segment at either end where it intersects the edge of the current view.
                val startSegmentIndex = if (startIndex == 0) 0 else startIndex - 1
                val endSegmentIndex = points.size

                val segment = Segment(startSegmentIndex, endSegmentIndex)
                segments += segment
                totalLength += segment.length
                totalPixelLength += segment.pixelLength
            }
        }
    }

    /**
     * Acts only while no surface callback exists, and registering one here sets it. The method
     * therefore works only on its first call, and afterwards it blocks initSurfaceHolderCallback
     * from creating another.
     */
    private fun drawPolylineBitmapToSV(coordinatesList: List<Location>, bitmap: Bitmap?) {
        if (surfaceHolderCallback == null) {
            // Screen positions are computed once, so the repeating job keeps drawing at these
            // pixels even if the camera later moves.
            val originScreenLocations = coordinatesList.map {
                ComtechMapWrapper.toScreenLocation(it)
            }
            val x = originScreenLocations.map {
                Pair<Float, Float>(
                    it.first.toFloat(),
                    it.second.toFloat()
                )
            }
            // Each run draws one more edge and moves the bitmap on. With four points, run 1 draws
            // edge 0–1 with the bitmap at point 1, run 2 edges up to point 2, run 3 edges up to
            // point 3, and later runs redraw all edges without the bitmap.
            var drawnPoints = 1
            val jobResult: suspend (SurfaceHolder?) -> Unit = { surfaceHolder: SurfaceHolder? ->
                surfaceHolder?.apply {
                    lockCanvas()?.also { canvas ->
                        val paint = Paint().apply {
                            isAntiAlias = true
                            color = Color.BLACK
                            strokeWidth = 25.0f
                            style = Paint.Style.STROKE
                        }
                        // extend the drawn polyline by one edge on every run
                        for (i in 1 until Math.min(drawnPoints + 1, x.size)) {
                            canvas.drawLine(x[i - 1].first, x[i - 1].second, x[i].first, x[i].second, paint)
                        }
                        if (bitmap != null && drawnPoints < x.size) {
                            val drawn = getDirtyRect(
                                bitmap,
                                x[drawnPoints].first.toInt(),
                                x[drawnPoints].second.toInt()
                            )
                            canvas.drawBitmap(bitmap, drawn.left.toFloat(), drawn.top.toFloat(), paint)
                        }
                        unlockCanvasAndPost(canvas)
                        if (drawnPoints < x.size) {
                            drawnPoints++
                        }
                    }
                }
            }
            surfaceHolderCallback = SurfaceHolderCallbackAdapter().addRepeatingJob(jobName = "TestJob", repeatingJob = jobResult).also {
                this.holder.addCallback(it)
                this.holder.setFormat(PixelFormat.TRANSPARENT)
            }
        }

    }

    /**
     * Creates and registers the adapter only once; later calls keep the existing one. The
     * transparent format lets the map show through undrawn pixels.
     */
    private fun initSurfaceHolderCallback() {
        if (surfaceHolderCallback == null) {
            surfaceHolderCallback = SurfaceHolderCallbackAdapter().apply {
                this@AnimatedRoute.holder.addCallback(this)
                this@AnimatedRoute.holder.setFormat(PixelFormat.TRANSPARENT)
            }
        }
    }

    /**
     * MainScope runs on the main dispatcher, so every draw lambda and its lockCanvas call happen
     * on the UI thread.
     */
    private val scope: CoroutineScope = MainScope()

    /**
     * The pair is used as (x, y) in screen pixels throughout this class.
     */
    suspend fun getScreenCoordinates(location: Location): Pair<Int, Int> = ComtechMapWrapper.toScreenLocation(location)

    /**
     * Rectangle of the bitmap's size centred on the point, using integer halves: a 33×33 bitmap at
     * (100, 200) gives left 84, top 184, right 116, bottom 216.
     */
    suspend fun getDirtyRect(bitmap: Bitmap, screenLat: Int, screenLon: Int): Rect {
        return Rect(
            (screenLat - bitmap.width / 2),
            (screenLon - bitmap.height / 2),
            screenLat + bitmap.width / 2,
            screenLon + bitmap.height / 2
        )
    }


    /**
     * Moves a marker: erases the bitmap-sized area at previousLocation, then draws the bitmap at
     * newLocation. Either location may be null to skip that step, and nothing happens without a
     * bitmap.
     */
    fun drawPoint(previousLocation: Location? = null, newLocation: Location? = null, bitmap: Bitmap? = null) {
        bitmap?.apply {
            val drawPointAction: suspend (SurfaceHolder) -> Unit = { surfaceHolder: SurfaceHolder ->
                if (previousLocation != null) {
                    val oldScreenCoordinate = getScreenCoordinates(previousLocation)
                    val x = oldScreenCoordinate.first
                    val y = oldScreenCoordinate.second

                    /*
                     * Erase old bitmap
                     */
                    val eraser =
                        Rect(x - this.width / 2, y - this.height / 2, x + this.width / 2, y + this.height / 2)

                    // Erasing and drawing each lock and post the canvas separately, so one call
                    // posts up to two frames.
                    surfaceHolder.lockCanvas()?.also { canvas ->
                        canvas.drawBitmap(this, eraser.left.toFloat(), eraser.top.toFloat(), Paint().apply {
                            // CLEAR turns every pixel the bitmap covers fully transparent,
                            // whatever the bitmap's own colours.
                            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                        })
                        surfaceHolder.unlockCanvasAndPost(canvas)
                    }
                }
                if (newLocation != null) {
                    val newScreenLocation = getScreenCoordinates(newLocation)
                    val x = newScreenLocation.first
                    val y = newScreenLocation.second

                    /*
                     * Draw new bitmap
                     */
                    val drawn =
                        Rect(x - this.width / 2, y - this.height / 2, x + this.width / 2, y + this.height / 2)

                    surfaceHolder.lockCanvas()?.also { canvas ->

                        canvas.drawBitmap(
                            this,
                            drawn.left.toFloat(),
                            drawn.top.toFloat(),
                            Paint().apply {
                                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                            })

                        surfaceHolder.unlockCanvasAndPost(canvas)
                    }
                }
            }

            surfaceHolderCallback?.let {
                scope.launch {
                    drawPointAction(holder)
                }
            }
        }
    }

    /**
     * Draws the bitmap centred on the location and the text over it, with the text's left edge at
     * the bitmap's left edge.
     */
    fun drawAnnotatedBitmap(
        location: Location,
        annotatedBitmap: Bitmap,
        text: String,
        annotationOffsetPercent: Int = 66,
    ) {
        val drawBitmapActionAnnotated: suspend (SurfaceHolder) -> Unit = { surfaceHolder: SurfaceHolder ->
            val screenCoordinates = getScreenCoordinates(location)
            val drawn = getDirtyRect(annotatedBitmap, screenCoordinates.first, screenCoordinates.second)
            surfaceHolder.lockCanvas()?.also { canvas ->
                canvas.drawBitmap(annotatedBitmap, drawn.left.toFloat(), drawn.top.toFloat(), Paint())
                // place the text at the given percentage of the bitmap's height
                canvas.drawText(
                    text,
                    drawn.left.toFloat(),
                    drawn.top + drawn.height() * annotationOffsetPercent / 100f,
                    Paint()
                )
                surfaceHolder.unlockCanvasAndPost(canvas)
            }
        }
        surfaceHolderCallback?.let {
            scope.launch {
                drawBitmapActionAnnotated(holder)
            }
        }
    }

    /**
     * Erases the bitmap-sized area centred on location by drawing with CLEAR. Nothing is done when
     * either bitmap or location is null.
     */
    fun clearPoint(location: Location?, bitmap: Bitmap?, text: String?, annotationOffsetPercent: Int = 66) {

        bitmap?.also {
            location?.apply {
                val clearPointAction: suspend (SurfaceHolder) -> Unit = { surfaceHolder: SurfaceHolder ->
                    val screenCoordinates = getScreenCoordinates(location)
                    val eraser = getDirtyRect(it, screenCoordinates.first, screenCoordinates.second)
                    surfaceHolder.lockCanvas()?.also { canvas ->
                        canvas.drawBitmap(it, eraser.left.toFloat(), eraser.top.toFloat(), Paint().apply {
                            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                        })
                        surfaceHolder.unlockCanvasAndPost(canvas)
                    }
                }
                surfaceHolderCallback?.let {
                    scope.launch {
                        clearPointAction(holder)
                    }
                }
            }
        }
    }


    /**
     * One marker travelling along the visible segments. lastDrawnPoint records where its bitmap
     * currently is, so the next frame can erase it.
     */
    inner class Bead(val clusterIndex: Int, val startInProgress: Boolean) {
        var lastDrawnPoint: Location? = null
        var animator: Animator? = null
            private set

        init {
            initAnimator(clusterIndex, startInProgress)
        }

        /**
         * Cancels the bead animations and removes the individual bead drawing
         */
        fun remove() {
            // If cancel runs onAnimationCancel, that callback already erases the marker and nulls
            // lastDrawnPoint, and the next call then has nothing left to erase.
            animator?.cancel()
            drawPoint(lastDrawnPoint, null, bead_bitmap) // erase the bead

            lastDrawnPoint = null

        }

        /**
         * From the start, every bead runs 0 to 1 and bead i waits i × startDelayOffset. In
         * progress, with five beads and 5000 ms, bead 1 starts at 0.8 over 1000 ms and bead 4 at
         * 0.2 over 4000 ms, while bead 0 starts at 1.0 with zero duration.
         */
        private fun initAnimator(clusterIndex: Int, startInProgress: Boolean) {
            val anim: ValueAnimator
            if (!startInProgress) {
                anim = ValueAnimator.ofFloat(0.0f, 1.0f)
                anim.startDelay = (clusterIndex * startDelayOffset).toLong()
            } else {
                val percentComplete = (clusterCount - clusterIndex).toFloat()
                anim = ValueAnimator.ofFloat(percentComplete / clusterCount, 1.0f)
                anim.duration = (duration - percentComplete * startDelayOffset).toLong()
            }

            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                // Acts only while beads holds exactly clusterCount entries. Once one bead has been
                // removed, the size check fails, so later end callbacks change nothing.
                override fun onAnimationEnd(animator: Animator) {
                    if (beads.size == clusterCount) {
                        beads.firstOrNull { animator === it.animator }.also {
                            // Only the bead at the head of the list has its last marker erased on
                            // end; any other ending bead is just removed.
                            if (it == beads.first) {
                                // only remove the drawn point after all beads are in the List
                                it?.lastDrawnPoint?.apply {
                                    drawPoint(lastDrawnPoint, null, bead_bitmap)
                                }
                            }
                            if (it != null) {
                                beads.remove(it)
                            }
                        }
                    }
                }

                // A single cancelled bead empties the whole beads list, not just its own entry.
                override fun onAnimationCancel(animator: Animator) {
                    // Remove the last drawn point from the surface
                    lastDrawnPoint?.apply {
                        drawPoint(lastDrawnPoint, null, bead_bitmap)
                    }
                    lastDrawnPoint = null
                    beads.clear()
                }

                override fun onAnimationRepeat(animator: Animator) {}
            })
            anim.addUpdateListener {
                val interpolatedTime = it.animatedValue as Float
                interpolate(interpolatedTime)
            }
            this.animator = anim
        }

        /**
         * With segment lengths 300 and 200 and a fraction of 0.7, 350 remains. The first segment
         * is consumed, leaving 50 in the second, which Segment.interpolate receives as 50/200 =
         * 0.25.
         */
        fun interpolate(interpolatedTime: Float) {
            if (segments.size <= 0) {
                drawPoint(lastDrawnPoint, null, bead_bitmap)
                lastDrawnPoint = null
            } else {
                var segmentLength = 0.0

                var interpolated: Location? = null

                // Find the location where along the total length of the route the interpolated position should be.
                var remainingLength = totalLength * interpolatedTime

                // Find the segment that the position lies within.
                var segmentIndex = 0

                while (segmentIndex < segments.size) {
                    segmentLength = segments[segmentIndex].length
                    if (segmentLength <= remainingLength) {
                        remainingLength -= segmentLength
                    } else {
                        break
                    }
                    segmentIndex += 1
                }

                // At a fraction of exactly 1.0 every segment is consumed, the index equals
                // segments.size, and the bead is erased instead of drawn.
                if (segmentIndex < segments.size) {
                    interpolated = segments[segmentIndex].interpolate(remainingLength / segmentLength)
                }

                if (interpolated != null) {
                    drawPoint(lastDrawnPoint, interpolated, bead_bitmap)
                    // update last drawn Point
                    lastDrawnPoint = interpolated
                } else {
                    drawPoint(lastDrawnPoint, null, bead_bitmap)
                    lastDrawnPoint = null
                }
            }
        }
    }


    /**
     * Covers the half-open index range startIndex until endIndex of points. Its totalLength is its
     * own cache and shadows the view's route total.
     */
    private inner class Segment(private val startIndex: Int, private val endIndex: Int) {
        private var totalLength: Double = 0.0
        private val pointLengths: MutableList<Double> = ArrayList()

        /**
         * Recomputed from current screen positions on every read, so it changes with the camera;
         * it is 0 while the map is not ready.
         */
        val pixelLength: Double
            get() {
                var pixelLength = 0.0
                if (ComtechMapWrapper.isMapReady()) {
                    var firstPoint: Pair<Int, Int>? = null
                    var index = startIndex

                    while (index < endIndex && index < points.size) {
                        val nextPoint = ComtechMapWrapper.toScreenLocation(points[index])
                        firstPoint?.let { p ->
                            val a = p.first
                            val b = p.second
                            val c = Math.sqrt(
                                Math.pow((nextPoint.first.toDouble() - a), 2.0) + Math.pow(
                                    (nextPoint.second.toDouble() - b), 2.0
                                )
                            )
                            pixelLength += c

                        }
                        firstPoint = nextPoint
                        index++

                    }
                }
                return pixelLength
            }

        /**
         * Computed on the first read and cached only once it is non-zero. Computing it also fills
         * pointLengths, whose entry k is the distance from point startIndex+k to the next point.
         */
        val length: Double
            get() {
                if (totalLength == 0.0) {
                    var lastPoint: Location? = null

                    var index = startIndex
                    while (index < endIndex && index < points.size) {
                        val nextPoint = points[index]
                        if (lastPoint != null) {
                            val d = SphericalUtilCoordinates.computeDistanceBetween(lastPoint, nextPoint)
                            pointLengths.add(d)
                            totalLength += d
                        }
                        lastPoint = nextPoint
                        index++

                    }
                }

                return totalLength
            }

        /**
         * Depends on pointLengths having been filled by an earlier read of length, as
         * updateSegments does. With edges 100 and 100 and a fraction of 0.75, the position lies
         * halfway along the second edge.
         */
        fun interpolate(interpolatedTime: Double): Location? {
            val segmentCount = pointLengths.size

            // Find the location where along the total length of the segment the interpolated position should be.
            var remainingLength = interpolatedTime * length

            // Find the section that the position lies within.

            var subsegmentIndex = 0
            var subsegmentLength = 0.0
            while (subsegmentIndex < segmentCount) {
                subsegmentLength = pointLengths[subsegmentIndex]
                if (subsegmentLength <= remainingLength) {
                    remainingLength -= subsegmentLength
                } else {
                    break
                }
                subsegmentIndex += 1

            }

            // A fraction of 1 or more consumes all edges and returns null. Otherwise both indices
            // stay inside the range, because pointLengths has one entry fewer than the segment has
            // points.
            return if (subsegmentIndex < segmentCount) {
                SphericalUtilCoordinates.interpolate(
                    points[startIndex + subsegmentIndex],
                    points[startIndex + subsegmentIndex + 1],
                    remainingLength / subsegmentLength
                )
            } else null

        }

    }
}
