/*
 * One callback with no arguments for each of the four swipe directions.
 */
package com.jallatro.trafficcarma.data.iface;

public interface ISwipeObserver {
    void onSwipeRight();

    void onSwipeLeft();

    void onSwipeUp();

    void onSwipeDown();
}
