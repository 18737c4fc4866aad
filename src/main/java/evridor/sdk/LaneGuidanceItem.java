/*
 * Builds the display glyphs for one lane guidance entry from a route node. A RouteGuidanceParser
 * reads four flag values, which are stored as counts and exposed through the TileBounds getters.
 * Three of them form a PackedKey used to look up highlighted and non-highlighted glyph arrays in
 * the font mapping table. For a key with its flag set, HOV glyphs from hovMapping are appended to
 * the non-highlighted array. The setters overwrite any of these values after construction.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;

public class LaneGuidanceItem implements TileBounds, HighlightedText {

    private char[] nonHighlighted;
    private char[] highlighted;

    private int nonHighlightedCount = -1;
    private int highlightedCount = -1;
    private int dividerCount = -1;
    private int laneTypeCount = -1;

    public LaneGuidanceItem(TpsNode node, FontMappingTable fontMappingTable, HovMapping hovMapping) {
        RouteGuidanceParser reader = new RouteGuidanceParser();
        reader.parseElement(node);

        // The tile-bounds getters below return these: max X is non-highlighted, min Y highlighted,
        // max Y dividers, min X lane types.
        this.nonHighlightedCount = reader.getArrowFlags();
        this.highlightedCount = reader.getSecondArrowFlags();
        this.dividerCount = reader.getDividerFlags();
        this.laneTypeCount = reader.getLaneFlags();

        // The divider count is not part of the key, so entries that differ only in dividers get
        // the same glyphs.
        PackedKey key = new PackedKey(laneTypeCount, highlightedCount, nonHighlightedCount);
        HighlightedText2 data = fontMappingTable.getMapping(key);
        // With no mapping, both glyph arrays stay null.
        if (data != null) {
            highlighted = data.getHighlighted();
            nonHighlighted = data.getNonHighlighted();
            if (key.isFlagSet()) {
                // it is HOV lane.
                // append hov icon
                String hovMappingHighlighted = hovMapping.getHovChar(new String(highlighted));
                String hovMappingNonHighlighted = hovMapping.getHovChar(new String(nonHighlighted));
                // Only nonHighlighted grows; highlighted keeps its mapped glyphs. If both lookups
                // match, the HOV glyph is added once, otherwise both are added in order: base "ab"
                // with "H" and "H" gives "abH", and with "H" and "K" gives "abHK".
                if (hovMappingHighlighted != null && hovMappingNonHighlighted != null) {
                    if (hovMappingHighlighted.equals(hovMappingNonHighlighted)) {
                        nonHighlighted = (new String(nonHighlighted) + hovMappingHighlighted).toCharArray();
                    } else {
                        nonHighlighted = (new String(nonHighlighted) + hovMappingHighlighted + hovMappingNonHighlighted)
                                .toCharArray();
                    }
                } else if (hovMappingHighlighted != null) {
                    nonHighlighted = (new String(nonHighlighted) + hovMappingHighlighted).toCharArray();
                } else if (hovMappingNonHighlighted != null) {
                    nonHighlighted = (new String(nonHighlighted) + hovMappingNonHighlighted).toCharArray();
                }
            }
        }
    }

    @Override
    public int getMinX() {
        return laneTypeCount;
    }

    @Override
    public int getMaxX() {
        return nonHighlightedCount;
    }

    @Override
    public int getMinY() {
        return highlightedCount;
    }

    @Override
    public int getMaxY() {
        return dividerCount;
    }

    public void setNonHighlighted(char[] in) {
        this.nonHighlighted = in;
    }

    public void setHighlighted(char[] in) {
        this.highlighted = in;
    }

    public void setNonHighlightedCount(int in) {
        this.nonHighlightedCount = in;
    }

    public void setHighlightedCount(int in) {
        this.highlightedCount = in;
    }

    public void setDividerCount(int in) {
        this.dividerCount = in;
    }

    public void setLaneTypeCount(int in) {
        this.laneTypeCount = in;
    }

    @Override
    public char[] getHighlighted() {
        return this.highlighted;
    }

    @Override
    public char[] getNonHighlighted() {
        return this.nonHighlighted;
    }

    @Override
    public String toString() {
        // The (Object) casts select String.valueOf(Object), so each array prints as the array
        // object's default toString rather than its characters, and a null array prints as null.
        return "LaneGuidanceItemImpl [nonHighlighted=" + String.valueOf((Object) this.nonHighlighted)
                + ", highlighted=" + String.valueOf((Object) this.highlighted) + ", intNonHighlighted="
                + this.nonHighlightedCount + ", intHighlighted=" + this.highlightedCount
                + ", intDividers=" + this.dividerCount + ", intLaneTypes=" + this.laneTypeCount + "]";
    }
}
