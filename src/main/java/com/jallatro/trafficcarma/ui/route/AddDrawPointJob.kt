/*
 * Hands a suspend drawing lambda unchanged to the adapter's addJob.
 */
package com.jallatro.trafficcarma.ui.route

import android.view.SurfaceHolder

internal suspend fun addDrawPointJob(adapter: SurfaceHolderCallbackAdapter, run: suspend (SurfaceHolder?) -> Unit) {
    adapter.addJob(run)
}
