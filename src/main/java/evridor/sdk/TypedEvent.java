/*
 * An Event built by passing 7 to the Event constructor that carries a map gesture payload and a
 * kind value; the constructor stores any int, not just the three constants.
 */
package evridor.sdk;

public class TypedEvent extends Event {
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;

    private MapGestureEvent payload;
    private int kind;
    public TypedEvent(MapGestureEvent p, int k) {
        super(7);
        this.payload = p;
        this.kind = k;
    }
    public MapGestureEvent getPayload() {
        return payload;
    }
    public int getKind() {
        return kind;
    }
}
