/*
 * Feeds touch events to a GestureDetector, both while intercepting its children's events and while
 * handling its own. It reports flings that are long and fast enough to the single observer as one
 * of four directions. Interception never claims the gesture, so children keep their touches.
 */
package com.jallatro.trafficcarma.ui.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jallatro.trafficcarma.data.iface.ISwipeObserver;

/**
 * Tells its observer of flings across it, without taking the touches from its children.
 */
public class SwipeRelativeLayout extends RelativeLayout {
    /**
     * Both limits are in pixels: distance in px and velocity in px per second.
     */
    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;

    private ISwipeObserver swipeObserver;
    private final GestureDetector detector;

    public SwipeRelativeLayout(Context context) {
        this(context, null);
    }

    public SwipeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Nothing is reported without an observer or when the detector has no start event.
                if (swipeObserver == null || e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger axis decides the direction. For example, dx 150 and dy -40 is
                // horizontal, and with |velocityX| at least 100 it reports a swipe right.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) return false;
                    if (dx > 0) swipeObserver.onSwipeRight(); else swipeObserver.onSwipeLeft();
                } else {
                    if (Math.abs(dy) < MIN_DISTANCE || Math.abs(velocityY) < MIN_VELOCITY) return false;
                    if (dy > 0) swipeObserver.onSwipeDown(); else swipeObserver.onSwipeUp();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        // The parent's result is returned, so child views still receive the events.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down event has already reached the detector through onInterceptTouchEvent.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) detector.onTouchEvent(event);
        super.onTouchEvent(event);
        // Returning true keeps the rest of a gesture coming here once it started on the layout's
        // own area.
        return true;
    }

    public void setSwipeObserver(ISwipeObserver swipeObserver) {
        this.swipeObserver = swipeObserver;
    }
}
