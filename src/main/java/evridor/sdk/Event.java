package evridor.sdk;

/**
 * All event type should extends from this class.
 * 
 */
public abstract class Event {
    
    /**
     * Specifies a key event
     */
    public static final int KEY_EVENT = 0x01;
    /**
     * Specifies a touch event
     */
    public static final int TOUCH_EVENT = 0x02;
    /**
     * Specifies a motion event
     */
    public static final int MOTION_EVENT = 0x03;
    /**
     * Specifies a zoom event
     */
    public static final int ZOOM_EVENT = 0x04;
    /**
     * Specifies a location event
     */
    public static final int LOCATION_EVENT = 0x05;
    /**
     * Specifies a network event
     */
    public static final int NETWORK_EVENT = 0x06;
    /**
     * Specifies a system event
     */
    public static final int SYSTEM_EVENT = 0x07;
    
    /**
     * Fixed at construction, with no setter. The constructor does not check it against the
     * constants above, so any int is kept.
     */
    private int type;
    
    protected Event(int type) {
        this.type = type;
    }
    
    public int getType() {
        return type;
    }
}
