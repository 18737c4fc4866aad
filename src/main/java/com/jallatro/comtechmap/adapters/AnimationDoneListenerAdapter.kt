/*
 * Tracks whether a camera animation is running. onAnimationCompletion sets animating and stores
 * one lambda, and the map's done callback clears the flag and calls that lambda.
 */
package com.jallatro.comtechmap.adapters

import com.evridor.map3d.MapController

class AnimationDoneListenerAdapter: MapController.OnCameraAnimaionDoneListener {
    var animating: Boolean = false

    private var animationListener: ((animationIndex: Int, status: MapController.AnimationStatus) -> Unit)? = null

    fun onAnimationCompletion(animationListener: (animationIndex: Int, status: MapController.AnimationStatus) -> Unit) {
        animating = true
        // Calling this again replaces the earlier lambda. It is never cleared after it fires, so
        // it also runs on later done callbacks.
        this.animationListener = animationListener
    }

    override fun onCameraAnimationDone(animationIndex: Int, status: MapController.AnimationStatus) {
        animating = false
        animationListener?.invoke(animationIndex, status)
    }
}
