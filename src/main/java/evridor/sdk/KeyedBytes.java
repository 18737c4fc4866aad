package evridor.sdk;

/**
 * Pairs a MapTile key with its bytes. The array is stored and returned without copying.
 */
public class KeyedBytes {
    private MapTile key;
    private byte data[];

    public KeyedBytes(MapTile key, byte data[]) {
        this.key = key;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public MapTile getKey() {
        return key;
    }
}
