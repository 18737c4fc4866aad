/*
 * Wraps an Android `KeyEvent` in an `Event` of kind 4, together with whether it was a press, a
 * release or a repeat. The DPAD constants equal Android's directional-pad key codes.
 */
package evridor.sdk;

import android.view.KeyEvent;

public class KeyEventWrapper extends Event {
    public static final int TYPE_PRESS = 1;
    public static final int TYPE_RELEASE = 2;
    public static final int TYPE_REPEAT = 3;
    public static final int DPAD_UP = 19;
    public static final int DPAD_DOWN = 20;
    public static final int DPAD_LEFT = 21;
    public static final int DPAD_RIGHT = 22;
    public static final int DPAD_CENTER = 23;
    private KeyEvent keyEvent;
    private int eventType;

    /**
     * The second argument is not kept. An `eventType` other than the `TYPE` constants makes all
     * three is-methods return false.
     */
    public KeyEventWrapper(KeyEvent keyEvent, int i, int eventType) {
        super(4);
        this.keyEvent = keyEvent;
        this.eventType = eventType;
    }

    public KeyEvent getKeyEvent() {
        return this.keyEvent;
    }

    public boolean isPress() {
        return this.eventType == 1;
    }

    public boolean isRelease() {
        return this.eventType == 2;
    }

    public boolean isRepeat() {
        return this.eventType == 3;
    }

    public int getEventType() {
        return this.eventType;
    }
}
