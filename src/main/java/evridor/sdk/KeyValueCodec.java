package evridor.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * KeyValueCodec translates the CacheEntry bean into a byte array, and vice-versa. The
 * translations use a serialization tailored specifically for CacheEntry,
 * rather than Java's default ObjectInputStream or ObjectOutputStream.
 * 
 */
public class KeyValueCodec
{

    /**
     * This is written as the first byte of every encoding. decode returns null for any other first
     * byte, so a layout change needs a new value.
     */
    private static final byte FORMAT_VERSION = 0x01;

    private static DebugLogger debug = DebugLog2.createCategory(1 << 26);

    /**
     * Encodes the CacheEntry object into byte array.
     * @param entry a CacheEntry object
     * @return byte[] the encoded CacheEntry 
     */
    public static byte[] encode(CacheEntry entry)
    {
        ByteArrayOutputStream bas = null;
        DataOutputStream dos = null;
        try {
            // Only encode byte[] value
            if (!(entry.value instanceof byte[]))
                return null;
            bas = new ByteArrayOutputStream();
            dos = new DataOutputStream(bas);
            // Layout: version byte, key as modified UTF-8 with a 2-byte length, int value length,
            // value bytes, long lastAccessedAt, int accessCount. Key "ab" with 3 value bytes gives
            // 1+4+4+3+8+4 = 24 bytes.
            dos.writeByte(FORMAT_VERSION);
            dos.writeUTF(entry.key);
            byte[] value = (byte[]) entry.value;
            dos.writeInt(value.length);
            dos.write(value);
            dos.writeLong(entry.lastAccessedAt);
            dos.writeInt(entry.accessCount);
            dos.flush();
            return bas.toByteArray();
        }
        catch (Exception e) {
            debug.logError(e);
            return null;
        }
        finally {
            if (dos != null) {
                try {
                    dos.close();
                }
                catch (IOException ioe) {
                    // ignore
                }
            }
            if (bas != null) {
                try {
                    bas.close();
                }
                catch (IOException ioe) {
                    // ignore
                }
            }
        }
    }

    /**
     * Decodes the byte[] which has been previously encoded using encode() back to
     * a CacheEntry object.
     * @param bytes the byte[] to decode.
     * @return CacheEntry
     */
    public static CacheEntry decode(byte[] bytes)
    {
        CacheEntry entry = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            dis = new DataInputStream(bis);
            // An empty array reads -1, which becomes (byte) -1 and fails the version check, so
            // decode returns null.
            byte version = (byte) bis.read();
            if (version == FORMAT_VERSION) {
                String key = dis.readUTF();
                // A negative stored length throws, is logged, and decode returns null.
                byte[] value = new byte[dis.readInt()];
                dis.read(value);
                entry = new CacheEntry(key, value);
                entry.lastAccessedAt = dis.readLong();
                entry.accessCount = dis.readInt();
            }
        }
        catch (Exception e) {
            debug.logError(e);
        }
        finally {
            if (dis != null) {
                try {
                    dis.close();
                }
                catch (IOException ioe) {
                    // ignore
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                }
                catch (IOException ioe) {
                    // ignore
                }
            }
        }
        return entry;
    }

}
