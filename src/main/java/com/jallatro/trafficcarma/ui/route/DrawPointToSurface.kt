/*
 * Moves a marker bitmap across a surface. It clears the dirty rectangle the route computes around
 * the previous location's screen point, then draws the bitmap into the rectangle for the new
 * location.
 */
package com.jallatro.trafficcarma.ui.route

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.location.Location
import android.view.SurfaceHolder

internal suspend fun drawPointToSurface(
    holder: SurfaceHolder?,
    route: AnimatedRoute,
    bitmap: Bitmap,
    previousLocation: Location?,
    newLocation: Location?
) {
    // Without a holder nothing is drawn. A null location skips only its own step.
    if (holder == null) {
        return
    }
    previousLocation?.let { prev ->
        val pt = route.getScreenCoordinates(prev)
        val rectPrev = route.getDirtyRect(bitmap, pt.first.toInt(), pt.second.toInt())
        // Each step locks and posts its own region, so the clear and the draw are posted
        // separately.
        holder.lockCanvas(rectPrev)?.also { canvas ->
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            holder.unlockCanvasAndPost(canvas)
        }
    }
    newLocation?.let { loc ->
        val pt = route.getScreenCoordinates(loc)
        val rectNow = route.getDirtyRect(bitmap, pt.first.toInt(), pt.second.toInt())
        holder.lockCanvas(rectNow)?.also { canvas ->
            canvas.drawBitmap(bitmap, rectNow.left.toFloat(), rectNow.top.toFloat(), Paint().apply {
                this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            })
            holder.unlockCanvasAndPost(canvas)
        }
    }
}
