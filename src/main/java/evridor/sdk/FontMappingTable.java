package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps packed keys to highlighted text read from font-mapping-row children.
 */
public class FontMappingTable
{

    private static FontMappingTable instance;
    private Hashtable mappings;

    private FontMappingTable(TpsNode tpsnode)
    {
        mappings = null;
        mappings = new Hashtable();
        for(Enumeration enumeration = tpsnode.findChild("font-mapping-row"); enumeration.hasMoreElements();)
        {
            TpsNode tpsnode1 = (TpsNode)enumeration.nextElement();
            // When rows share a key, the later row replaces the earlier one.
            long l = TypedAttrReader.readLong(tpsnode1, "key");
            String s = AttrStrings.readString(tpsnode1, "unselected-chars");
            String s1 = AttrStrings.readString(tpsnode1, "selected-chars");
            // The constructor takes the selected characters first and the unselected ones second.
            HighlightedText2 highlightedtext2 = new HighlightedText2(s1, s);
            Long long1 = new Long(l);
            mappings.put(long1, highlightedtext2);
        }

    }

    /**
     * Only the node from the first call is read. Later nodes are ignored once the instance exists.
     */
    public static FontMappingTable getInstance(TpsNode tpsnode)
    {
        if(instance == null)
            instance = new FontMappingTable(tpsnode);
        return instance;
    }

    public HighlightedText2 getMapping(PackedKey packedkey)
    {
        // Returns null when no row has this key.
        Long long1 = packedkey.toLong();
        HighlightedText2 highlightedtext2 = (HighlightedText2)mappings.get(long1);
        return highlightedtext2;
    }

}
