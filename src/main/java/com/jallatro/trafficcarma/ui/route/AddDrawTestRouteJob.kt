/*
 * Passes the given suspend lambda straight through to the adapter's addJob, adding nothing.
 */
package com.jallatro.trafficcarma.ui.route

import android.view.SurfaceHolder

internal suspend fun addDrawTestRouteJob(adapter: SurfaceHolderCallbackAdapter, function: suspend (SurfaceHolder?) -> Unit) {
    adapter.addJob(function)
}
