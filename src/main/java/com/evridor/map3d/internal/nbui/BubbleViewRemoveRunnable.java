/*
 * Unregisters a bubble from BubbleViewMgr and sets it GONE, leaving its selection flag and bubble
 * infos untouched.
 */
package com.evridor.map3d.internal.nbui;

import android.view.View;

class BubbleViewRemoveRunnable implements Runnable {

    final BubbleViewImpl bubbleView;

    BubbleViewRemoveRunnable(final BubbleViewImpl bubble) {
        bubbleView = bubble;
    }

    @Override
    public void run() {
        BubbleViewMgr.removeBubbleView(bubbleView);
        bubbleView.setVisibility(View.GONE);
    }
}
