/*
 * Draws one test frame over the whole surface. Each call alternates between a red circle in the
 * centre and the bitmap stamped at every given point, joined by a closed outline through the first
 * four points. The caller's IntRef carries the alternation across calls, so the same instance must
 * be passed each time.
 */
package com.jallatro.trafficcarma.ui.route

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.SurfaceHolder
import kotlin.jvm.internal.Ref

internal fun drawPolylineBitmapFrame(
    holder: SurfaceHolder?,
    cnt: Ref.IntRef,
    screenCoordinates: List<Pair<Float, Float>>,
    route: AnimatedRoute,
    bitmap: Bitmap
) {
    if (holder != null) {
        val paint = Paint().apply {
            this.alpha = 255
            this.color = Color.RED
            this.flags = Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG
            this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        }
        // A null canvas skips the frame without touching the counter.
        val canvas = holder.lockCanvas()
        canvas?.also {
            route.log.debug("canvas w:${it.width},h:${it.height}")
            it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // The test uses the value before the increment. Starting at 0, the first call draws
            // the circle and leaves 1, so the next call draws the outline.
            if (cnt.element++ % 2 == 0) {
                it.drawCircle(it.width / 2f, it.height / 2f, 200f, paint)
            } else {

                screenCoordinates.forEach { pt ->
                    it.drawBitmap(bitmap, pt.first, pt.second, paint)
                }

                // This branch needs at least four coordinates, or indexing throws. Points beyond
                // the fourth get a bitmap but no edge.
                it.drawLine(
                    screenCoordinates[0].first, screenCoordinates[0].second,
                    screenCoordinates[1].first, screenCoordinates[1].second,
                    paint
                )
                it.drawLine(
                    screenCoordinates[1].first, screenCoordinates[1].second,
                    screenCoordinates[2].first, screenCoordinates[2].second,
                    paint
                )
                it.drawLine(
                    screenCoordinates[2].first, screenCoordinates[2].second,
                    screenCoordinates[3].first, screenCoordinates[3].second,
                    paint
                )
                it.drawLine(
                    screenCoordinates[3].first, screenCoordinates[3].second,
                    screenCoordinates[0].first, screenCoordinates[0].second,
                    paint
                )
            }

            holder.unlockCanvasAndPost(it)
        }
    }
}
