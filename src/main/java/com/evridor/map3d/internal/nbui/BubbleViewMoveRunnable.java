/*
 * Repositions a bubble without touching its BubbleViewMgr registration. It stores the new anchor
 * coordinates, recomputes the bubble type for that point, makes the bubble visible and invalidates
 * it to force a redraw.
 */
package com.evridor.map3d.internal.nbui;

import android.view.View;

class BubbleViewMoveRunnable implements Runnable {

    final BubbleViewImpl bubbleView;

    final float positionX;

    final float positionY;

    BubbleViewMoveRunnable(final BubbleViewImpl bubble, final float x, final float y) {
        bubbleView = bubble;
        positionX = x;
        positionY = y;
    }

    @Override
    public void run() {
        bubbleView.anchor.x = positionX;
        bubbleView.anchor.y = positionY;
        bubbleView.updateBubbleType(positionX, positionY);
        bubbleView.setVisibility(View.VISIBLE);
        bubbleView.invalidate();
    }
}
