/*
 * Builds lane guidance from a TPS node: lane count, lane position and two pronunciation strings
 * come from attributes, and each lane-guidance-item child becomes a LaneGuidanceItem in an ordered
 * list that getItem and getItemCount index.
 */
package evridor.sdk;

import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

public class LaneGuidance {
    private String lgPrepPronunciation;
    private int laneCount;
    private String lgPronunciation;
    private int lanePosition;
    private Vector items;

    public LaneGuidance(com.jalnetec.tps.TpsNode laneGuidanceBuilder, FontMappingTable fontTable, HovMapping hovMapping) {
        items = new Vector();
        Enumeration laneGuidanceItems = laneGuidanceBuilder.findChild("lane-guidance-item");
        // Both numeric attributes are read as long and narrowed to int.
        laneCount = (int) TypedAttrReader.readLong(laneGuidanceBuilder, "number-of-lanes");
        lanePosition = (int) TypedAttrReader.readLong(laneGuidanceBuilder, "lane-position");
        lgPrepPronunciation = AttrStrings.readString(laneGuidanceBuilder, "lgprep-pronun");
        lgPronunciation = AttrStrings.readString(laneGuidanceBuilder, "lg-pronun");
        // Without a font table the constructor stops here: the scalar fields are set but the item
        // list stays empty, even when item children exist.
        if (fontTable == null) return;
        while (laneGuidanceItems.hasMoreElements()) {
            com.jalnetec.tps.TpsNode item = (com.jalnetec.tps.TpsNode) laneGuidanceItems.nextElement();
            items.addElement(new LaneGuidanceItem(item, fontTable, hovMapping));
        }
    }

    public String getLgPronunciation() {
        return lgPronunciation;
    }

    public int getLaneCount() {
        return laneCount;
    }

    public int getLanePosition() {
        return lanePosition;
    }

    public int getItemCount() {
        return items.size();
    }

    public String getLgPrepPronunciation() {
        return lgPrepPronunciation;
    }

    public void addItem(HighlightedText item) {
        items.addElement(item);
    }

    /**
     * Casts to HighlightedText, so every stored element, including the LaneGuidanceItem objects
     * added by the constructor, must be of that type; an index outside 0 to getItemCount() - 1
     * throws.
     */
    public HighlightedText getItem(int aIndex) {
        return (HighlightedText) items.elementAt(aIndex);
    }

    public String toString() {
        return items.toString();
    }
}
