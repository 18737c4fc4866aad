/*
 * Holds an ordered list of address lines. It converts that list to and from a TPS element named
 * extended-address and to an XML string, each in insertion order.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

public class ExtendedAddress
{
    private static final int MAX_ENTRIES = 35;
    private static final int MIN_ENTRIES = 0;
    private Vector addressLines;

    public ExtendedAddress()
    {
        addressLines = new Vector();
    }

    public static ExtendedAddress fromElement(TpsNode node)
    {
        if (node == null)
        {
            return null;
        }
        ExtendedAddress address = new ExtendedAddress();
        // The loop body sits in the for update: each address-line child is parsed by
        // AddressLine.fromTps and appended, so a node with no such children yields an empty
        // address, not null.
        for (Enumeration lines = node.findChild("address-line"); lines.hasMoreElements(); address.addLine(AddressLine.fromTps((TpsNode)lines.nextElement())));
        return address;
    }

    public TpsElement toElement()
    {
        TpsElement element = new TpsElement("extended-address");
        for (int i = 0; i < addressLines.size(); i++)
        {
            element.addChild(((AddressLine)addressLines.elementAt(i)).toTpsElement());
        }

        return element;
    }

    public void addLine(AddressLine line)
    {
        addressLines.addElement(line);
    }

    /**
     * Returns the internal Vector itself, so additions through it show up in toElement and toXml.
     */
    public Vector getAddressLines()
    {
        return addressLines;
    }

    public String toXml()
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<extended-address attribute=\"false\">");
        for (int i = 0; i < addressLines.size(); i++)
        {
            xml.append(((AddressLine)addressLines.elementAt(i)).toXmlString());
        }

        xml.append("</extended-address>");
        return xml.toString();
    }
}
