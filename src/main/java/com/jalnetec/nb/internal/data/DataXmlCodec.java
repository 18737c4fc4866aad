/*
 * Converts between TPS element trees and the navigation data objects. The parse methods read slice
 * ranges, key/value pairs and pair sets from a TpsNode. The build methods create new TpsElement
 * trees for slice results, search filters and address queries. A search filter is built by turning
 * each of its pairs into a filter element, and pairs with a non-zero data type become nested
 * interest filters. Every method is static and keeps no state between calls, so they can be called
 * in any order.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.PairSet;
import com.jalnetec.nb.data.SliceResult;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.ChildElement;
import com.jalnetec.tps.attrio.IntAttribute;
import com.jalnetec.tps.attrio.LongAttribute;
import com.jalnetec.tps.attrio.StringAttribute;

import java.util.Enumeration;

import evridor.sdk.ConfigPair;
import evridor.sdk.PoiAttributeCookie;
import evridor.sdk.StringUtils2;

public class DataXmlCodec {
    private static final String PHONE_TYPE = "phone";
    private static final String STREET_TYPE = "street";
    private static final String INTERSECT_TYPE = "intersect";
    private static final String AIRPORT_TYPE = "airport";
    private static final String FREEFORM_TYPE = "freeform";

    /**
     * Reads the start, end and total attributes as longs and narrows each to int for the
     * SliceResult setters.
     */
    public static SliceResult parseSliceResult(TpsNode node) {
        SliceResult result = new SliceResult();
        result.setStart((int) LongAttribute.get(node, "start"));
        result.setEnd((int) LongAttribute.get(node, "end"));
        result.setTotal((int) LongAttribute.get(node, "total"));
        return result;
    }

    /**
     * Key and value are fetched with getRequired, while section and type are optional. The cookie
     * is attached only when a child element named poi-attribute-cookie exists, so a pair without
     * one keeps whatever cookie the Pair constructor leaves.
     */
    public static Pair parsePair(TpsNode node) {
        Pair pair = new Pair(StringAttribute.getRequired(node, "key"), StringAttribute.getRequired(node, "value"));
        pair.setSection(StringAttribute.getOptionalString(node, "section"));
        pair.setType(StringAttribute.getOptionalString(node, "type"));
        TpsNode cookie = ChildElement.find(node, "poi-attribute-cookie");
        if (cookie != null) {
            pair.setPoiAttributeCookie(PoiAttributeCookie.fromTps(cookie));
        }
        return pair;
    }

    /**
     * Each child named pair goes through parsePair and is added in the order the enumeration
     * returns it.
     */
    public static PairSet parsePairSet(TpsNode node) {
        PairSet pairSet = new PairSet();
        pairSet.setName(StringAttribute.get(node, "name"));
        Enumeration pairEnumeration = node.findChild("pair");
        while (pairEnumeration.hasMoreElements()) {
            pairSet.addPair(parsePair((TpsNode) pairEnumeration.nextElement()));
        }
        return pairSet;
    }

    public static TpsElement buildSliceResult(SliceResult result) {
        TpsElement node = new TpsElement("sliceres");
        IntAttribute.set(node, "start", result.getStart());
        IntAttribute.set(node, "end", result.getEnd());
        IntAttribute.set(node, "total", result.getTotal());
        return node;
    }

    public static TpsElement buildSearchFilter(SearchFilter searchFilter) {
        TpsElement sf = new TpsElement("search-filter");
        int count = searchFilter.getFilterCount();
        // Filter pairs are emitted in index order, and the result-style element is appended after
        // all of them, so it is always the last child.
        for (int i = 0; i < count; i++) {
            sf.addChild(buildFilterElement(searchFilter.getFilter(i)));
        }
        sf.addChild(buildResultStyle(searchFilter.getResultStyle()));
        return sf;
    }

    public static TpsElement buildResultStyle(String resultStyle) {
        TpsElement rs = new TpsElement("result-style");
        StringAttribute.set(rs, "key", resultStyle);
        return rs;
    }

    public static TpsElement buildFilterElement(Pair pair) {
        TpsElement node;
        // Data type 0 marks a plain key/value pair. Any other value, including ones
        // buildInterestFilter has no case for, produces a nested search-filter instead.
        if (pair.getDataType() == 0) {
            node = new TpsElement("pair");
            StringAttribute.set(node, "key", pair.getKey());
            StringAttribute.set(node, "value", pair.getValue());
        } else {
            node = buildInterestFilter(pair);
        }
        return node;
    }

    // Builds a nested search filter that looks up a category or brand by its result id.
    private static TpsElement buildInterestFilter(Pair data) {
        String prefix = "";
        // Only types 1 and 2 set a prefix. Any other type keeps the empty prefix, so the id
        // becomes "=" followed by the value.
        switch (data.getDataType()) {
            case 1:
                prefix = "category";
                break;
            case 2:
                prefix = "brand-id";
                break;
        }
        TpsElement node = new TpsElement("search-filter");
        TpsElement item = new TpsElement("pair");
        StringAttribute.set(item, "key", "name");
        // The name pair carries getData(), not the pair's key.
        StringAttribute.set(item, "value", data.getData());
        node.addChild(item);
        item = new TpsElement("pair");
        StringAttribute.set(item, "key", "search-result-id");
        // For example, data type 2 with value "42" yields search-result-id "brand-id=42".
        StringAttribute.set(item, "value", new StringBuffer().append(prefix).append("=").append(data.getValue()).toString());
        node.addChild(item);
        node.addChild(buildResultStyle("interest"));
        return node;
    }

    public static ConfigPair toKeyValue(Pair pair) {
        ConfigPair item = new ConfigPair();
        item.setKey(pair.getKey());
        item.setValue(pair.getValue());
        return item;
    }

    /**
     * The element type is chosen from the point type: 3 gives airport, 9 gives freeform, and
     * anything else gives street, or intersect when a cross street is present. Each field then
     * goes through StringUtils2.nullToEmpty before it is set.
     */
    public static TpsElement buildAddressElement(GeoPoint point) {
        String type;
        TpsElement node = new TpsElement("address");
        String airport = point.getAirport();
        if (point.getType() == 3) {
            type = "airport";
            StringAttribute.set(node, "type", type);
            // For an airport point with no airport name, the area name is used in its place. This
            // local value is what the airport attribute receives further down.
            if (airport == null || airport.length() == 0) {
                airport = point.getAreaName();
            }
        } else if (point.getType() == 9) {
            type = "freeform";
            StringAttribute.set(node, "type", type);
            String freeform = point.getFreeform();
            // A freeform query needs text, so a null or empty value throws
            // IllegalArgumentException before any address fields are written.
            if (freeform == null || freeform.length() == 0) {
                throw new IllegalArgumentException("Value for freeform search cannot be empty");
            }
            StringAttribute.set(node, "freeform", freeform);
        } else {
            String crossStreet = point.getCrossStreet();
            type = "street";
            // A null or empty cross street keeps the street type, while a value such as "Main St"
            // switches it to intersect.
            if (!(crossStreet == null || crossStreet.equals(""))) {
                type = "intersect";
            }
            StringAttribute.set(node, "type", type);
        }
        StringAttribute.set(node, "sa", StringUtils2.nullToEmpty(point.getAddress()));
        StringAttribute.set(node, "xstr", StringUtils2.nullToEmpty(point.getCrossStreet()));
        StringAttribute.set(node, "str", StringUtils2.nullToEmpty(point.getStreet()));
        StringAttribute.set(node, "city", StringUtils2.nullToEmpty(point.getCity()));
        StringAttribute.set(node, "state", StringUtils2.nullToEmpty(point.getState()));
        StringAttribute.set(node, "postal", StringUtils2.nullToEmpty(point.getPostalCode()));
        // This writes the local airport variable, which may hold the area-name fallback. For
        // non-airport types it is simply point.getAirport().
        StringAttribute.set(node, "airport", StringUtils2.nullToEmpty(airport));
        StringAttribute.set(node, "county", StringUtils2.nullToEmpty(point.getCounty()));
        StringAttribute.set(node, "country", StringUtils2.nullToEmpty(point.getCountry()));
        return node;
    }
}
