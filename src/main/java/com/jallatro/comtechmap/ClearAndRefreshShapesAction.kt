/*
 * Makes the current screen's shapes visible again, then calls the supplied completion callback.
 */
package com.jallatro.comtechmap

class ClearAndRefreshShapesAction(private val onCompletion: () -> Unit): () -> Unit {
  override fun invoke() {
    ComtechMapWrapper.setShapeVisibilityForScreen(ComtechMapWrapper.currentScreenName, true) {
      onCompletion()
    }
  }
}
