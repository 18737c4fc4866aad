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

    /**
     * Returns null for a null node; otherwise returns a reply with one entry per "maptile-source"
     * child, in the order found, which may be none.
     */
    public static MapTileSourceReply parse(TpsNode tpsnode)
    {
        if (tpsnode == null)
        {
            return null;
        }
        MapTileSourceReply maptilesourcereply = new MapTileSourceReply();
        Enumeration enumeration = tpsnode.findChild("maptile-source");
        do
        {
            if (!enumeration.hasMoreElements())
            {
                break;
            }
            maptilesourcereply.addEntry(MapTileSource.parse((TpsNode)enumeration.nextElement()));
        } while (true);
        return maptilesourcereply;
    }

    public void addEntry(MapTileSource maptilesource)
    {
        entries.addElement(maptilesource);
    }

    /**
     * Returns the live vector, so callers who add or remove elements change this reply.
     */
    public Vector getEntries()
    {
        return entries;
    }

    /**
     * Entries are written in insertion order, and each one must be a MapTileSource or the cast
     * fails.
     */
    public String toXml()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("<maptile-source-reply attribute=\"false\">");
        for (int i = 0; i < entries.size(); i++)
        {
            stringbuffer.append(((MapTileSource)entries.elementAt(i)).toXml());
        }

        stringbuffer.append("</maptile-source-reply>");
        return stringbuffer.toString();
    }
}
