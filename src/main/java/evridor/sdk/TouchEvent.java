/*
 * Wraps an Android MotionEvent as an Event with type code 5. The no-argument constructor leaves
 * the motion event null, and the int passed to the second constructor is not stored.
 */
package evridor.sdk;

import android.view.MotionEvent;

public class TouchEvent extends Event {
    private MotionEvent motionEvent;

    public TouchEvent(MotionEvent motionEvent) {
        super(5);
        this.motionEvent = motionEvent;
    }

    public TouchEvent(MotionEvent motionEvent, int i) {
        super(5);
        this.motionEvent = motionEvent;
    }

    public TouchEvent() {
        super(5);
    }

    public MotionEvent getMotionEvent() {
        return this.motionEvent;
    }
}
