/*
 * Holds one opaque packed byte array for a GPS offset and moves it between a TPS node, a TPS
 * element and an XML string. fromElement and toElement round-trip the bytes under the attribute
 * name "packed", while toXml writes them as text through the current session's encoder. When
 * packed is null, every form is just an empty gps-offset wrapper.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

public class GpsOffset {

    private static final int SERIAL_VERSION = 1;
    private static final int SERIAL_ID = 0x2d;

    private byte[] packed = null;

    public void setPacked(byte[] value) {
        packed = value;
    }

    public static GpsOffset fromElement(TpsNode node) {
        if (null == node) {
            return null;
        }
        GpsOffset offset = new GpsOffset();
        // A node without the attribute still yields an object, with packed left null.
        if (node.hasAttr("packed")) {
            offset.setPacked(node.getAttr("packed"));
        }

        return offset;
    }
    
    public TpsElement toElement() {
        TpsElement message = new TpsElement("gps-offset");
        if (packed != null) {
            message.setAttr("packed", packed);
        }

        return message;
    }

    public byte[] getPacked() {
        return packed;
    }


    public String toXml() {
    	StringBuffer sb = new StringBuffer();
    	String value = null;
    	sb.append("<gps-offset attribute=\"false\">");

        if (packed != null) {
    		sb.append("<packed attribute=\"true\" type=\"binary\">");
    		// The bytes become text through the encoder of the session held by the InternalManager
    		// singleton, so that session must already exist when toXml is called.
    		value = (InternalManager.getInstance().getSession().getEncoder()).encode(packed);
            sb.append(value);
            sb.append("</packed>");
        }
        
        sb.append("</gps-offset>");
        return sb.toString();
    }
}
