package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A WifiCapabilities object indicates the capabilities of the associated Wifi
 * positioning engine, expressed as a vector of ConfigPair objects.
 */
public class WifiCapabilities {

    private static final int MIN_PAIRS = 112;
    private static final int MAX_PAIRS = 0;

    private Vector          pairs;

    /**
     * Create a WifiCapabilities object.
     */
    public WifiCapabilities() {
        pairs = new Vector();
    }

    /**
     * Creates a WifiCapabilities object from an XML element.
     * 
     * @param e
     *            the TPS element
     * @return the wifiCapabilities object, or null if e is null
     */
    public static WifiCapabilities fromXml(TpsElement e) {
        if (null == e) {
            return null;
        }

        WifiCapabilities wc = new WifiCapabilities();
        // Pairs are added in enumeration order, and toXml and toXmlString write them back in that
        // same order.
        Enumeration v = e.findChild("pair");

        while (v.hasMoreElements()) {
            wc.addPair(ConfigPair.parse((TpsElement)v.nextElement()));
        }

        return wc;
    }

    /**
     * Serialize the WifiCapabilities object into XML format.
     * 
     * @return the TpsNode of the XML
     */
    public TpsElement toXml() {
        TpsElement node = new TpsElement("wifi-capabilities");

        // add all pairs
        for (int i = 0; i < pairs.size(); ++i) {
            node.addChild(((ConfigPair)pairs.elementAt(i)).toElement());
        }

        return node;
    }

    /**
     * Adds a configuration pair for the WifiCapabilities object.
     * 
     * @param cp
     *            the ConfigPair to add
     */
    public void addPair(ConfigPair cp) {
        // Duplicates are kept. A null pair is accepted here but later makes toXml and toXmlString
        // throw NullPointerException.
        pairs.addElement(cp);
    }

    /**
     * Gets the vector of ConfigPair.
     * 
     * @return vector of ConfigPair
     */
    public Vector getPair() {
        // Returns the live vector, not a copy, so changes made by the caller show up in later
        // serialization.
        return pairs;
    }

    public String toXmlString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<wifi-capabilities attribute=\"false\">");
        for (int i = 0; i < pairs.size(); ++i) {
            sb.append(((ConfigPair)pairs.elementAt(i)).toXmlString());
        }
        sb.append("</wifi-capabilities>");
        return sb.toString();
    }
}
