/*
 * Adapts touch input for a single pointer. init builds a gesture detector around the supplied
 * gesture listener, and onTouchEvent feeds each MotionEvent to it and returns whatever the
 * detector reports. Key events are ignored, and axis queries answer with the event's X or Y
 * position whatever axis is asked for.
 */
package evridor.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input event handler that passes touch events to a single-pointer
 * {@link GestureDetector}.
 */
public class GestureTouchHandler extends InputEventHandler {

    private GestureDetector.SimpleOnGestureListener host;
    private ExtendedGestureDetector gestureDetector;

    @Override
    public float getAxisValue(MotionEvent event, int axis) {
        return event.getX();
    }

    @Override
    public float getPointerAxisValue(MotionEvent event, int axis) {
        return event.getY();
    }

    /**
     * Always returns 1, independent of the event.
     */
    @Override
    public int getActionIndex(MotionEvent event) {
        return 1;
    }

    /**
     * Must run before onTouchEvent, because gestureDetector stays null until here and the first
     * touch would otherwise throw NullPointerException.
     */
    @Override
    public void init(Context context, GestureDetector.SimpleOnGestureListener core, GestureListener listener) {
        this.host = core;
        gestureDetector = new ExtendedGestureDetector(host);
    }

    @Override
    public boolean isTouchInside(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onKeyEvent(KeyEvent event) throws UnsupportedOperationException {
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return gestureDetector.onTouchEvent(e);

    }

    /**
     * GestureDetector that passes touch events straight to the base class.
     */
    public static class ExtendedGestureDetector extends GestureDetector {

        public ExtendedGestureDetector(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

    }

}
