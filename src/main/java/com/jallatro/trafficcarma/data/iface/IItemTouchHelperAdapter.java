package com.jallatro.trafficcarma.data.iface;

/**
 * Drag and swipe of list items.
 */
public interface IItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
