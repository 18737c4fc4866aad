/*
 * Holds the settings for paging through results, on top of the filter kept by SearchFilterHolder.
 * These are a mode that starts, moves forward or moves back, an opaque payload, a page size and an
 * enabled flag. A new request starts at ITERATION_START with an empty payload, 10 results per page
 * and enabled. The setters change each value without any checks.
 */
package evridor.sdk;

public class IterationRequest extends SearchFilterHolder{
    public static final byte ITERATION_START = 1;
    public static final byte ITERATION_NEXT  = 2;
    public static final byte ITERATION_PREV  = 3;

    public static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * One shared zero-length array is the default payload, so getPayload on a fresh request
     * returns an empty array rather than null.
     */
    private static final byte[] EMPTY_PAYLOAD = new byte[0];

    boolean enabled;
    byte[] payload;
    byte iterationMode;
    int pageSize;

    public IterationRequest() {
        iterationMode = ITERATION_START;
        payload = EMPTY_PAYLOAD;
        pageSize = DEFAULT_PAGE_SIZE;
        enabled = true;
    }

    /**
     * The array is stored as given, so later changes the caller makes to it show through
     * getPayload.
     */
    public void setPayload(byte[] buffer) {
        payload = buffer;
    }

    public void setIterationMode(byte mode) {
        iterationMode = mode;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    public byte getIterationMode() {
        return iterationMode;
    }

    public byte[] getPayload(){
        return payload;
    }

    public int getPageSize(){
        return pageSize;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
