package evridor.sdk;

/**
 * Pairs a MarkerItem key with its bytes. The array is stored and returned without copying.
 */
public class KeyedBytes {
    private MarkerItem key;
    private byte data[];

    public KeyedBytes(MarkerItem key, byte data[]) {
        this.key = key;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public MarkerItem getKey() {
        return key;
    }
}
