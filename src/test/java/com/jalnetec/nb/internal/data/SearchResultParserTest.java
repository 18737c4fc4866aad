/*
 * Builds small TPS element trees by hand and checks that SearchResultParser and EventCodec carry
 * their values into the POI and event result objects. Each test assembles a tree with the
 * attribute helpers, parses it, and asserts on the getters. A renamed element or attribute in the
 * parser therefore shows up as a failed assertion.
 */
package com.jalnetec.nb.internal.data;

import static org.junit.Assert.*;

import com.jalnetec.nb.data.SearchResult2;
import com.jalnetec.nb.search.PoiData;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import org.junit.Test;

public class SearchResultParserTest {
    // A result's poi-content reaches the POI data getters: id, rating and its count, tagline, premium, extended details.
    @Test
    public void poiContentReachesItsGetters() {
        TpsElement result = new TpsElement("proxmatch");
        // The premium-placement child sits on the result, beside poi-content rather than inside
        // it, and it is the only premium element the tree holds for isPremiumPOI to see.
        new TpsElement("premium-placement", result);
        TpsElement poi = new TpsElement("poi-content", result);
        AttrStrings.setString(poi, "id", "p1");
        TpsElement rating = new TpsElement("overall-rating", poi);
        AttrDoubles.setFloat(rating, "average-rating", 4.5f);
        TypedAttrReader.setLong(rating, "rating-count", 12);
        AttrStrings.setString(new TpsElement("tagline", poi), "text", "Fresh bread");
        // An attribute-less has-extended-details child is all the tree has for isEnhanced, which
        // must read true while isEnhancedPOI stays false.
        new TpsElement("has-extended-details", poi);

        PoiData data = SearchResultParser.parsePoiInfo(result);
        assertEquals("p1", data.getID());
        assertTrue(data.hasRating());
        assertEquals(4.5f, data.getRating(), 0.001f);
        assertEquals(Integer.valueOf(12), data.getReviewCount());
        assertEquals("Fresh bread", data.getTagline());
        assertTrue(data.isPremiumPOI());
        assertFalse(data.isEnhancedPOI());
        assertTrue(data.isEnhanced());
    }

    // A copied event keeps the search filter its event-content carried.
    @Test
    public void copiedEventKeepsItsSearchFilter() {
        TpsElement event = new TpsElement("event-content");
        AttrStrings.setString(event, "name", "Concert");
        AttrStrings.setString(event, "type", "music");
        // The pair hangs under a search-filter child of the event-content and carries one key and
        // one value.
        TpsElement pair = new TpsElement("pair", new TpsElement("search-filter", event));
        AttrStrings.setString(pair, "key", "genre");
        AttrStrings.setString(pair, "value", "jazz");

        // The assertions read the copy rather than the parsed result, so they check that copy
        // carries the filters across.
        SearchResult2 copy = EventCodec.parseEventContent(event).copy();
        assertEquals(1, copy.getFilterCount());
        assertEquals("jazz", copy.getFilter("genre"));
    }
}
