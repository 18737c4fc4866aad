/*
 * Gathers the maptile-source children of a node into an ordered list of parsed tile sources and
 * writes them back out as a single XML element. parse builds a reply by enumerating those children
 * and appending each one through addEntry. toXml then joins each entry's own XML, in insertion
 * order, inside one wrapper element.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import java.util.Enumeration;
import java.util.Vector;

public class MapTileSourceReply
{
    private static final int MAX_TILES = 62;
    private static final int MIN_TILES = 0;
    private Vector entries;

    public MapTileSourceReply()
    {
        entries = new Vector();
    }

    public static MapTileSourceReply parse(TpsNode node)
    {
        if (node == null)
        {
            // A null node gives a null reply rather than an empty one, so callers must check the
            // result before calling getEntries or toXml.
            return null;
        }
        MapTileSourceReply reply = new MapTileSourceReply();
        Enumeration sources = node.findChild("maptile-source");
        // The loop ends at the first check that finds no further child, so a node with no
        // maptile-source children yields a reply with zero entries.
        do
        {
            if (!sources.hasMoreElements())
            {
                break;
            }
            reply.addEntry(MapTileSource.parse((TpsNode)sources.nextElement()));
        } while (true);
        return reply;
    }

    public void addEntry(MapTileSource source)
    {
        entries.addElement(source);
    }

    /**
     * Returns the stored vector itself, so entries a caller adds to it also appear in later toXml
     * output.
     */
    public Vector getEntries()
    {
        return entries;
    }

    public String toXml()
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<maptile-source-reply attribute=\"false\">");
        for (int i = 0; i < entries.size(); i++)
        {
            xml.append(((MapTileSource)entries.elementAt(i)).toXml());
        }

        xml.append("</maptile-source-reply>");
        return xml.toString();
    }
}
