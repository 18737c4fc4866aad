/*
 * Mutable holder pairing a byte array with a string id; the id stays null until setId, and arrays
 * are stored as given.
 */
package evridor.sdk;

public class BlobItem {
    private String id;
    private byte[] data;

    public BlobItem(byte[] data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
