/*
 * Hides a bubble when run: it unregisters it from BubbleViewMgr, sets it GONE and clears
 * selection, but keeps its bubble infos because recycleBubbleInfos is not called.
 */
package com.evridor.map3d.internal.nbui;

import android.view.View;

class BubbleViewHideRunnable implements Runnable {

    final BubbleViewImpl bubbleView;

    /**
     * @param bubble
     *            - the bubbleview which will be hidden
     */
    BubbleViewHideRunnable(final BubbleViewImpl bubble) {
        bubbleView = bubble;
    }

    @Override
    public void run() {
        BubbleViewMgr.removeBubbleView(bubbleView);
        bubbleView.setVisibility(View.GONE);
        bubbleView.selected = false;
    }
}
