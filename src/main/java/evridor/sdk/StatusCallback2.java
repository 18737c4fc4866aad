/*
 * Status callback that receives a `RecordStore`, an int and a string.
 */
package evridor.sdk;

public interface StatusCallback2 {
    public static final int NO_FLAGS = 0;

    void onStatus(RecordStore recordStore, int i, String str);
}
