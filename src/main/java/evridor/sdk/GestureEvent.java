/*
 * A gesture event whose superclass event type is always 3, carrying one of the codes 1 to 11 and
 * the MotionEvents behind it. The single-event constructor is for gestures at one point: it leaves
 * endEvent null and both deltas 0. The two-event constructor records the start and end events and
 * the movement between them.
 */
package evridor.sdk;

import android.view.MotionEvent;

public class GestureEvent extends Event {
    private int gestureType;
    private MotionEvent startEvent;
    private MotionEvent endEvent;
    private float deltaX;
    private float deltaY;

    public final static int GESTURE_CODE_1 = 0x01;

    public final static int GESTURE_CODE_2 = 0x02;

    public final static int GESTURE_CODE_3 = 0x03;

    public final static int GESTURE_CODE_4 = 0x04;

    public final static int GESTURE_CODE_5 = 0x05;

    public final static int GESTURE_CODE_6 = 0x06;

    public final static int GESTURE_CODE_7 = 0x07;

    public final static int GESTURE_CODE_8 = 0x08;

    public final static int GESTURE_CODE_9 = 0x09;

    public final static int GESTURE_CODE_10 = 0x0A;

    public final static int GESTURE_CODE_11 = 0x0B;

    /**
     * After this constructor, getEndEvent returns null and getDeltaX and getDeltaY return 0.
     */
    public GestureEvent(MotionEvent me, int gestureType) {
        super(3);
        this.gestureType = gestureType;
        startEvent = me;
    }

    /**
     * The deltas are stored as given; nothing here derives them from the two events.
     */
    public GestureEvent(MotionEvent me1, MotionEvent me2, float deltaX, float deltaY, int gestureType) {
        super(3);
        this.gestureType = gestureType;
        startEvent = me1;
        endEvent = me2;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public MotionEvent getStartEvent() {
        return startEvent;
    }

    public MotionEvent getEndEvent() {
        return endEvent;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }

    public int getGestureType() {
        return gestureType;
    }
}
