/*
 * Holds one optional byte array and moves it between a tps node and two outputs. `parse` reads the
 * "data" attribute, `toNode` writes a "text" element, and `toXmlString` renders a text tag with
 * the bytes encoded by the session's encoder.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;

public class BinaryTextPayload {
    private static final int FORMAT_CODE = 96;
    private static final int FORMAT_VERSION = 1;
    private byte[] data;

    /**
     * Returns null for a null node; a node without "data" gives a payload whose data stays null.
     */
    public static BinaryTextPayload parse(TpsNode tpsNode) {
        if (tpsNode == null) {
            return null;
        }
        BinaryTextPayload binaryTextPayload = new BinaryTextPayload();
        if (tpsNode.hasAttr("data")) {
            binaryTextPayload.setData(tpsNode.getAttr("data"));
        }
        return binaryTextPayload;
    }

    public TpsElement toNode() {
        TpsElement writer = new TpsElement("text");
        if (this.data != null) {
            writer.putBinary("data", this.data);
        }
        return writer;
    }

    public byte[] getData() {
        return this.data;
    }

    public String toXmlString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<text attribute=\"false\">");
        if (this.data != null) {
            // Needs `InternalManager` to hold a session with an encoder at the moment of the call.
            String encoded = InternalManager.getInstance().getSession().getEncoder().encode(this.data);
            stringBuffer.append("<data attribute=\"true\" type=\"binary\">");
            stringBuffer.append(encoded);
            stringBuffer.append("</data>");
        }
        stringBuffer.append("</text>");
        return stringBuffer.toString();
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
