/*
 * Read-only accessors that an implementation uses to expose one message: its time, text, location,
 * device and user identifiers, entries, locale, event type and session token.
 */
package evridor.sdk;

import java.util.Vector;

/**
 * MessageInfo holds the data of a message.
 * 
 */
public interface MessageInfo {

    public long getTimeMillis();

    public String getMessage();

    public ServiceRequest2 getLocation();

    public String getMDN();

    public String getUserAgent();

    public String getDeviceId();

    /**
     * The Vector is raw, so this interface fixes no element type and callers must cast each entry.
     */
    public Vector getEntries();

    public String getLocale();

    public byte getEventType();
    
    public String getSessionToken();
    
    /**
     * These byte constants share the type returned by getEventType.
     */
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_9 = 9;
    
}
