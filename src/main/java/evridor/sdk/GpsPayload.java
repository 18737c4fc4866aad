package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

/**
 * GpsPayload holds GPS location information packed in a single data buffer.
 * 
 */
public class GpsPayload
{

    private static final int PACKED_LENGTH = 44;

    private static final int FORMAT_VERSION = 1;

    private byte[] packed;

    /**
     * parse gps node
     * @param node the tps node
     * @return GpsPayload
     */
    public static GpsPayload parse(TpsNode node)
    {
        if (node == null)
            return null;

        GpsPayload payload = new GpsPayload();

        // A null node gives null. A node without "packed" gives a payload whose packed is null,
        // which toElement and toXml then leave out.
        if (node.hasAttr("packed")) {
            payload.setPacked(node.getAttr("packed"));
        }

        return payload;
    }

    /**
     * Sets packed data
     * @param packed
     */
    public void setPacked(byte[] packed)
    {
        // The array is kept as given, and its length is not checked.
        this.packed = packed;
    }

    /**
     * Gets TPS element representation of the data.
     * @return TpsElement
     */
    public TpsElement toElement()
    {
        TpsElement gps = new TpsElement("gps");

        if (packed != null)
            gps.setAttr("packed", packed);

        return gps;
    }

    /**
     * Gets packed data
     * @return byte[]
     */
    public byte[] getPacked()
    {
        return packed;
    }

    /**
     * Returns XML format of the gps
     * @return String
     */
    public String toXml()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<gps attribute=\"false\">");

        if (packed != null) {
            // Unlike toElement, this depends on the current session from InternalManager to supply
            // the encoder.
            String encoded = InternalManager.getInstance().getSession()
                    .getEncoder().encode(packed);
            buffer.append("<packed attribute=\"true\" type=\"binary\">");
            buffer.append(encoded);
            buffer.append("</packed>");
        }

        buffer.append("</gps>");

        return buffer.toString();
    }
}
