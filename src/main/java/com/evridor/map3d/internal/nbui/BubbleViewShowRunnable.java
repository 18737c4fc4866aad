/*
 * Registers a bubble with BubbleViewMgr, then anchors it at the given coordinates, recomputes its
 * bubble type for that point and makes it visible. Unlike the move runnable, it does not call
 * invalidate.
 */
package com.evridor.map3d.internal.nbui;

import android.view.View;

class BubbleViewShowRunnable implements Runnable {

    final BubbleViewImpl bubbleView;

    final float positionX;

    final float positionY;

    BubbleViewShowRunnable(final BubbleViewImpl bubble, final float x, final float y) {
        bubbleView = bubble;
        positionX = x;
        positionY = y;
    }

    @Override
    public void run() {
        BubbleViewMgr.addBubbleView(bubbleView);
        bubbleView.anchor.x = positionX;
        bubbleView.anchor.y = positionY;
        bubbleView.updateBubbleType(positionX, positionY);
        bubbleView.setVisibility(View.VISIBLE);
    }
}
