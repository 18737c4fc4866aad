/*
 * Exposes a byte-array body along with a check for whether any content exists.
 */
package evridor.sdk;

public interface BinaryPayload {
    public boolean hasContent();

    public byte[] getContent();
}
