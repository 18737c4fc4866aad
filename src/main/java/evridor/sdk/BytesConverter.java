package evridor.sdk;

/**
 * Bytes serialization utility.
 * 
 */
public class BytesConverter {
    /**
     * Convert a {@link LocationFix} to byte array.
     * 
     * @param fix An input {@link LocationFix}.
     * @return byte array representation for the {@link LocationFix}.
     */
    public static byte[] toBytes(LocationFix fix) {
        // The byte layout is defined entirely by GpsPacker.packGpsFix.
        return ByteConverter.packGpsFix(fix);
    }
}
