/*
 * Lookup table from a numeric key to a pair of selected and unselected character strings, built
 * once from the font-mapping-row children of a TPS node and shared as a single instance.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Hashtable;

public class FontMappingTable
{

    private static FontMappingTable instance;
    private Hashtable mappings;

    private FontMappingTable(TpsNode node)
    {
        mappings = null;
        mappings = new Hashtable();
        // Each row's key attribute becomes a Long key; a repeated key keeps the strings from the
        // last such row.
        for(Enumeration rows = node.findChild("font-mapping-row"); rows.hasMoreElements();)
        {
            TpsNode row = (TpsNode)rows.nextElement();
            long key = TypedAttrReader.readLong(row, "key");
            String unselected = AttrStrings.readString(row, "unselected-chars");
            String selected = AttrStrings.readString(row, "selected-chars");
            HighlightedText2 text = new HighlightedText2(selected, unselected);
            Long mapKey = new Long(key);
            mappings.put(mapKey, text);
        }

    }

    public static FontMappingTable getInstance(TpsNode node)
    {
        // Only the first node is read; later calls return that table and ignore their node.
        if(instance == null)
            instance = new FontMappingTable(node);
        return instance;
    }

    public HighlightedText2 getMapping(PackedKey key)
    {
        Long mapKey = key.toLong();
        return (HighlightedText2)mappings.get(mapKey);
    }

}
