/*
 * Holds an ordered list of address lines plus an optional line separator, read from a TPS node and
 * written back either as a TPS element or as an XML string. Lines keep the order in which they
 * were added, and both writers emit them in that order before the separator.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

import java.util.Enumeration;
import java.util.Vector;

public class CompactAddress
{

    private static final int LINE_TYPE_SEPARATOR;
    private static final int LINE_TYPE_ADDRESS;
    private Vector lines;
    private LineSeparator separator;

    public static CompactAddress fromXml(TpsNode node)
    {
        if(node == null)
            return null;
        CompactAddress address = new CompactAddress();
        Enumeration lineNodes = node.findChild("address-line");
        TpsNode lineNode;
        // The loop update adds each line after the body has read it, so every address-line child
        // is added in enumeration order.
        for(; lineNodes.hasMoreElements(); address.addLine(AddressLine.fromTps(lineNode)))
            lineNode = (TpsNode)lineNodes.nextElement();

        // The separator is read from the line-separator child and stored as LineSeparator.fromXml
        // returns it.
        TpsNode separatorNode = AttrChild.get(node, "line-separator");
        LineSeparator lineSeparator = LineSeparator.fromXml(separatorNode);
        address.setSeparator(lineSeparator);
        return address;
    }

    public CompactAddress()
    {
        lines = new Vector();
    }

    public TpsElement toXml()
    {
        TpsElement tpselement = new TpsElement("compact-address");
        for(int i = 0; i < lines.size(); i++)
        {
            TpsElement tpselement2 = ((AddressLine)lines.elementAt(i)).toTpsElement();
            tpselement.addChild(tpselement2);
        }

        // A null separator is left out rather than written as an empty child.
        if(separator != null)
        {
            TpsElement tpselement1 = separator.toRequest();
            tpselement.addChild(tpselement1);
        }
        return tpselement;
    }

    /**
     * Returns the live vector, so changes made through it alter this address.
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
        StringBuffer buffer = new StringBuffer();
        // The string form carries an attribute flag set to false, which toXml does not add.
        buffer.append("<compact-address attribute=\"false\">");
        for(int i = 0; i < lines.size(); i++)
        {
            String lineXml = ((AddressLine)lines.elementAt(i)).toXmlString();
            buffer.append(lineXml);
        }

        if(separator != null)
        {
            String separatorXml = separator.toXml();
            buffer.append(separatorXml);
        }
        buffer.append("</compact-address>");
        return buffer.toString();
    }

    static 
    {
        LINE_TYPE_SEPARATOR = 0;
        LINE_TYPE_ADDRESS = 18;
    }
}
