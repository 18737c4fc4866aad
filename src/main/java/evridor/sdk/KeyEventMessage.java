/*
 * Wraps an Android KeyEvent, a count and flags as an Event. Each constructor fills a longer prefix
 * of these fields, and fields it does not set stay at zero.
 */
package evridor.sdk;

import android.view.KeyEvent;

public class KeyEventMessage extends Event {
    public final static int KIND_0 = 0;
    public final static int KIND_1 = 1;
    public final static int KIND_2 = 2;
    public final static int KIND_3 = 3;
    public final static int KIND_4 = 4;
    public final static int KIND_5 = 5;
    private KeyEvent keyEvent;
    private int count;
    private int flags;
    private int status;

    public KeyEventMessage() {
        // Every constructor passes 1 to Event, so all instances share that value; count, flags and
        // status default to 0 when not given.
        super(1);
    }

    public KeyEventMessage(KeyEvent k) {
        super(1);
        keyEvent = k;
    }

    public KeyEventMessage(KeyEvent k, int c) {
        super(1);
        this.keyEvent = k;
        this.count = c;
    }

    public KeyEventMessage(KeyEvent k, int c, int f) {
        super(1);
        this.keyEvent = k;
        this.count = c;
        this.flags = f;
    }

    public KeyEvent getKeyEvent() {
        return keyEvent;
    }

    public int getCount() {
        return count;
    }

    public int getFlags() {
        return flags;
    }

    public int getStatus() {
        return status;
    }
}
