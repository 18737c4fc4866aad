/*
 * Keeps an ordered list of ConfigPair entries and converts it between a want-extapp-contents TPS
 * element and object form, and also renders it as XML. fromTps returns null for a null node;
 * otherwise it parses each pair child and appends it with addPair. toTps and toXml both emit the
 * pairs in insertion order.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

public class ExtAppContents
{

    private static final int ID_CODE = 110;

    private static final int VERSION_CODE = 0;

    private Vector pairs = new Vector();

    public static ExtAppContents fromTps(TpsNode source)
    {
        if ( source == null )
            return null;

        ExtAppContents extAppContents = new ExtAppContents();

        // An enumeration with no pair children yields an empty instance, which still serializes to
        // an empty want-extapp-contents element.
        for ( Enumeration e = source.findChild("pair"); e.hasMoreElements(); )
        {
            TpsNode child = (TpsNode) e.nextElement();
            extAppContents.addPair(ConfigPair.parse(child));
        }

        return extAppContents;
    }

    public TpsElement toTps()
    {
        TpsElement pair = new TpsElement("want-extapp-contents");

        for ( int i = 0; i < pairs.size(); i++ )
        {
            pair.addChild(((ConfigPair) pairs.elementAt(i)).toElement());
        }

        return pair;
    }

    public void addPair(ConfigPair pair)
    {
        pairs.addElement(pair);
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes to this Vector show up in
     * later toTps and toXml output.
     */
    public Vector getPair()
    {
        return pairs;
    }

    public String toXml()
    {
        StringBuffer xmlbf = new StringBuffer();
        xmlbf.append("<want-extapp-contents attribute=\"false\">");

        for ( int i = 0; i < pairs.size(); i++ )
        {
            xmlbf.append(((ConfigPair) pairs.elementAt(i)).toXmlString());
        }

        xmlbf.append("</want-extapp-contents>");
        return xmlbf.toString();
    }

}
