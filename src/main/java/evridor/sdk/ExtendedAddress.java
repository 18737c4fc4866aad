package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of AddressLine entries, serialized as extended-address.
 */
public class ExtendedAddress
{
    private static final int MAX_ENTRIES = 35;
    private static final int MIN_ENTRIES = 0;
    private Vector addressLines;

    public ExtendedAddress()
    {
        addressLines = new Vector();
    }

    /**
     * A null node gives null. A node without address-line children gives an empty address, not
     * null.
     */
    public static ExtendedAddress fromElement(TpsNode tpsnode)
    {
        if (tpsnode == null)
        {
            return null;
        }
        ExtendedAddress extendedaddress = new ExtendedAddress();
        // Lines are added in the order the children are found.
        for (Enumeration enumeration = tpsnode.findChild("address-line"); enumeration.hasMoreElements(); extendedaddress.addLine(AddressLine.fromTps((TpsNode)enumeration.nextElement())));
        return extendedaddress;
    }

    public TpsElement toElement()
    {
        TpsElement tpselement = new TpsElement("extended-address");
        for (int i = 0; i < addressLines.size(); i++)
        {
            tpselement.addChild(((AddressLine)addressLines.elementAt(i)).toTpsElement());
        }

        return tpselement;
    }

    public void addLine(AddressLine addressline)
    {
        addressLines.addElement(addressline);
    }

    /**
     * Returns the live vector, so changes to it show up in toElement and toXml.
     */
    public Vector getAddressLines()
    {
        return addressLines;
    }

    public String toXml()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("<extended-address attribute=\"false\">");
        for (int i = 0; i < addressLines.size(); i++)
        {
            stringbuffer.append(((AddressLine)addressLines.elementAt(i)).toXmlString());
        }

        stringbuffer.append("</extended-address>");
        return stringbuffer.toString();
    }
}
