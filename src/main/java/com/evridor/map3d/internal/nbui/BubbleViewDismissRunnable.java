/*
 * Fully tears down a bubble when run: it unregisters it from BubbleViewMgr, hides it, recycles its
 * bubble infos and clears its selection flag.
 */
package com.evridor.map3d.internal.nbui;

import android.view.View;

class BubbleViewDismissRunnable implements Runnable {

    final BubbleViewImpl bubbleView;

    BubbleViewDismissRunnable(final BubbleViewImpl bubble) {
        bubbleView = bubble;
    }

    @Override
    public void run() {
        BubbleViewMgr.removeBubbleView(bubbleView);
        bubbleView.setVisibility(View.GONE);
        bubbleView.recycleBubbleInfos();
        bubbleView.selected = false;
    }
}
