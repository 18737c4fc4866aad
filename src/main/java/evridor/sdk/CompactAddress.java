package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An address made of ordered lines plus an optional separator, read from TPS nodes and written to
 * TPS elements or XML text.
 */
public class CompactAddress
{

    private static final int LINE_TYPE_SEPARATOR;
    private static final int LINE_TYPE_ADDRESS;
    private Vector lines;
    private LineSeparator separator;

    /**
     * A null node gives null. Lines keep the order findChild returns them in, and the separator is
     * set from LineSeparator.fromXml even when that child is absent.
     */
    public static CompactAddress fromXml(TpsNode tpsnode)
    {
        if(tpsnode == null)
            return null;
        CompactAddress compactaddress = new CompactAddress();
        Enumeration enumeration = tpsnode.findChild("address-line");
        TpsNode tpsnode1;
        for(; enumeration.hasMoreElements(); compactaddress.addLine(AddressLine.fromTps(tpsnode1)))
            tpsnode1 = (TpsNode)enumeration.nextElement();

        TpsNode tpsnode2 = AttrChild.get(tpsnode, "line-separator");
        LineSeparator lineseparator = LineSeparator.fromXml(tpsnode2);
        compactaddress.setSeparator(lineseparator);
        return compactaddress;
    }

    public CompactAddress()
    {
        lines = new Vector();
    }

    /**
     * Lines are written before the separator, and a null separator is left out.
     */
    public TpsElement toXml()
    {
        TpsElement tpselement = new TpsElement("compact-address");
        for(int i = 0; i < lines.size(); i++)
        {
            TpsElement tpselement2 = ((AddressLine)lines.elementAt(i)).toTpsElement();
            tpselement.addChild(tpselement2);
        }

        if(separator != null)
        {
            TpsElement tpselement1 = separator.toRequest();
            tpselement.addChild(tpselement1);
        }
        return tpselement;
    }

    /**
     * Returns the live vector, so changes made by the caller alter this address.
     */
    public Vector getLines()
    {
        return lines;
    }

    public LineSeparator getSeparator()
    {
        return separator;
    }

    public void setSeparator(LineSeparator lineseparator)
    {
        separator = lineseparator;
    }

    public void addLine(AddressLine addressline)
    {
        lines.addElement(addressline);
    }

    public String toXmlString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        // The root carries attribute="false" here, which toXml does not add.
        stringbuffer.append("<compact-address attribute=\"false\">");
        for(int i = 0; i < lines.size(); i++)
        {
            String s = ((AddressLine)lines.elementAt(i)).toXmlString();
            stringbuffer.append(s);
        }

        if(separator != null)
        {
            String s1 = separator.toXml();
            stringbuffer.append(s1);
        }
        stringbuffer.append("</compact-address>");
        return stringbuffer.toString();
    }

    static 
    {
        LINE_TYPE_SEPARATOR = 0;
        LINE_TYPE_ADDRESS = 18;
    }
}
