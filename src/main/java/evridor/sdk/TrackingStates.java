/*
 * Shared int constants: ten tracking state codes numbered 0x00 to 0x09, a message base, and three
 * message codes. The message codes are literal values, not offsets from MSG_BASE.
 */
package evridor.sdk;

public interface TrackingStates {

    public static final int STATE_UNDEFINED = 0x00;
    public static final int STATE_INITIALIZE_PENDING = 0x01;
    public static final int STATE_DESTROY_PENDING = 0x02;
    public static final int STATE_INITIALIZED = 0x03;
    public static final int STATE_TRACKING_NETWORK = 0x04;
    public static final int STATE_TRACKING_GPS = 0x05;
    public static final int STATE_SUSPENDED = 0x06;
    public static final int STATE_RESUME = 0x07;
    public static final int STATE_TEMPORARILY_UNAVAILABLE = 0x08;
    public static final int STATE_OUT_OF_SERVICE = 0x09;

    public static final int MSG_BASE = 2000;
    public static final int MSG_LOCATION_FIX = 9031;
    public static final int MSG_TRACK_START = 9033;
    public static final int MSG_TRACK_STOP = 9001;
}
