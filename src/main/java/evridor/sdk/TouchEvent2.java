/*
 * Wraps an Android MotionEvent as an Event of kind 2 so it can be retrieved later.
 */
package evridor.sdk;

import android.view.MotionEvent;

public class TouchEvent2 extends Event {

    private MotionEvent touchEvent;

    public TouchEvent2(MotionEvent touchEvent) {
        super(2);
        this.touchEvent = touchEvent;
    }
    public MotionEvent getTouchEvent() {
        return touchEvent;
    }

}
