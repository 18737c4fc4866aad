/*
 * Tagged payload holding either an array of BlobItem with a timestamp (TYPE_ITEMS) or a string
 * array with a true or false flag carried in the type byte; getType tells which getters are
 * meaningful.
 */
package evridor.sdk;

public class TypedPayload {

    public static final byte TYPE_ITEMS = 1;
    public static final byte TYPE_FLAG_TRUE = 2;
    public static final byte TYPE_FLAG_FALSE = 3;

    private BlobItem[] items;
    private byte type = 0;
    private String[] strings;
    private long timestamp;

    /**
     * Leaves items null and the timestamp 0.
     */
    public TypedPayload(String[] strings, boolean isFlagTrue) {
        type = isFlagTrue ? TYPE_FLAG_TRUE : TYPE_FLAG_FALSE;
        this.strings = strings;
    }

    public TypedPayload(BlobItem[] items, long timeStamp) {
        type = TYPE_ITEMS;
        this.items = items;
        timestamp = timeStamp;
    }

    public byte getType() {
        return type;
    }

    public BlobItem[] getItems() {
        return items;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String[] getStrings() {
        return strings;
    }
}
