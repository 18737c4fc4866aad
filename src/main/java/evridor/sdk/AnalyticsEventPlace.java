/*
 * Converts a place record used in analytics events between a TPS node tree, a Java object and an
 * XML string. fromElement fills a fresh instance through its setters, toElement builds an element
 * named analytics-event-place from the fields, and toXml writes the same fields as text. Boolean
 * flags are written as empty child elements whose presence means true. Strings and integers are
 * written as attributes, and the three cookie types as nested elements produced by their own
 * converters.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrInt;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Mutable holder whose setters accept any value without checks, so callers may leave any field
 * null or false.
 */
public class AnalyticsEventPlace
{
    private String id;
    private String origin;
    private boolean gpsBased;
    private boolean premiumPlacement;
    private PlaceEventCookie placeEventCookie;
    private boolean enhancedPoi;
    private GoldenCookie goldenCookie;
    /**
     * index and searchQueryEventId are Integer rather than int so that null can mean the attribute
     * was absent, which toElement and toXml then omit.
     */
    private java.lang.Integer index;
    private java.lang.Integer searchQueryEventId;
    private PoiAttributeCookie poiAttributeCookie;

    private static final int MIN_PARSE_DEPTH = 0xf;

    private static final int MAX_PARSE_DEPTH = 0x6;

    /**
     * Returns null for a null node. Flags come from hasChild, so a flag child with any content
     * counts as true. The two integer fields are read only when hasAttr reports the attribute, so
     * otherwise they stay null rather than holding a parsed default.
     */
    public static AnalyticsEventPlace fromElement(TpsNode node)
    {
        if (node == null)
        {
            return null;
        } else
        {
            AnalyticsEventPlace place = new AnalyticsEventPlace();
            place.setEnhancedPoi(AttrChild.hasChild(node, "enhanced-poi"));
            place.setGoldenCookie(GoldenCookie.fromElement(AttrChild.getChild(node, "golden-cookie")));
            place.setGpsBased(AttrChild.hasChild(node, "gps-based"));
            place.setId(AttrStrings.getString(node, "id"));
            if (node.hasAttr("index"))
            {
                place.setIndex(new Integer(AttrInt.getInt(node, "index")));
            }
            place.setOrigin(AttrStrings.getString(node, "origin"));
            // Each cookie parser receives getChild's result directly, so what happens when that
            // child is missing is decided by the parser itself.
            place.setPlaceEventCookie(PlaceEventCookie.parse(AttrChild.getChild(node, "place-event-cookie")));
            place.setPoiAttributeCookie(PoiAttributeCookie.fromTps(AttrChild.getChild(node, "poi-attribute-cookie")));
            place.setPremiumPlacement(AttrChild.hasChild(node, "premium-placement"));
            if (node.hasAttr("search-query-event-id"))
            {
                place.setSearchQueryEventId(new Integer(AttrInt.getInt(node, "search-query-event-id")));
            }
            return place;
        }
    }

    /**
     * Writes only what is set: false flags and null fields produce nothing. The checks mirror
     * fromElement; for example, index 3 becomes an index attribute that fromElement's hasAttr test
     * picks up again.
     */
    public TpsElement toElement()
    {
        TpsElement tpselement = new TpsElement("analytics-event-place");
        if (enhancedPoi)
        {
            // A true flag becomes an empty child created with tpselement as its parent, and its
            // presence alone is what fromElement tests.
            new TpsElement("enhanced-poi", tpselement);
        }
        if (goldenCookie != null)
        {
            tpselement.addChild(goldenCookie.toElement());
        }
        if (gpsBased)
        {
            new TpsElement("gps-based", tpselement);
        }
        if (id != null)
        {
            AttrStrings.setString(tpselement, "id", id);
        }
        if (index != null)
        {
            // The null check above guards the unboxing of index here.
            AttrInt.setInt(tpselement, "index", index);
        }
        if (origin != null)
        {
            AttrStrings.setString(tpselement, "origin", origin);
        }
        if (placeEventCookie != null)
        {
            tpselement.addChild(placeEventCookie.toElement());
        }
        if (poiAttributeCookie != null)
        {
            tpselement.addChild(poiAttributeCookie.toTps());
        }
        if (premiumPlacement)
        {
            new TpsElement("premium-placement", tpselement);
        }
        if (searchQueryEventId != null)
        {
            AttrInt.setInt(tpselement, "search-query-event-id", searchQueryEventId);
        }
        return tpselement;
    }

    public boolean isEnhancedPoi()
    {
        return enhancedPoi;
    }

    public GoldenCookie getGoldenCookie()
    {
        return goldenCookie;
    }

    public PoiAttributeCookie getPoiAttributeCookie()
    {
        return poiAttributeCookie;
    }

    public PlaceEventCookie getPlaceEventCookie()
    {
        return placeEventCookie;
    }

    public boolean isGpsBased()
    {
        return gpsBased;
    }

    public boolean isPremiumPlacement()
    {
        return premiumPlacement;
    }

    public String getId()
    {
        return id;
    }

    public String getOrigin()
    {
        return origin;
    }

    public Integer getIndex()
    {
        return index;
    }

    public Integer getSearchQueryEventId()
    {
        return searchQueryEventId;
    }

    public void setGoldenCookie(GoldenCookie cookie)
    {
        goldenCookie = cookie;
    }

    public void setPoiAttributeCookie(PoiAttributeCookie cookie)
    {
        poiAttributeCookie = cookie;
    }

    public void setPlaceEventCookie(PlaceEventCookie cookie)
    {
        placeEventCookie = cookie;
    }

    public void setGpsBased(boolean value)
    {
        gpsBased = value;
    }

    public void setPremiumPlacement(boolean value)
    {
        premiumPlacement = value;
    }

    public void setId(String value)
    {
        id = value;
    }

    public void setOrigin(String value)
    {
        origin = value;
    }

    public void setIndex(java.lang.Integer value)
    {
        index = value;
    }

    public void setEnhancedPoi(boolean value)
    {
        enhancedPoi = value;
    }

    public void setSearchQueryEventId(java.lang.Integer value)
    {
        searchQueryEventId = value;
    }

    /**
     * Builds the XML by plain concatenation, tagging each element with attribute="true" or "false"
     * and a type for scalars. id and origin are always emitted, while the integers, flags and
     * cookies appear only when set.
     */
    public String toXml()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<analytics-event-place attribute=\"false\">");
        if (enhancedPoi)
        {
            buffer.append("<enhanced-poi attribute=\"false\">");
            buffer.append("</enhanced-poi>");
        }
        if (gpsBased)
        {
            buffer.append("<gps-based attribute=\"false\">");
            buffer.append("</gps-based>");
        }
        String idValue = id;
        buffer.append("<id attribute=\"true\" type=\"string\">");
        // A null id appends the empty string, so null and "" both produce an empty id element.
        if (idValue != null)
        {
            buffer.append(id);
        } else
        {
            buffer.append("");
        }
        buffer.append("</id>");
        if (index != null)
        {
            buffer.append("<index attribute=\"true\" type=\"int32\">");
            buffer.append(index.intValue());
            buffer.append("</index>");
        }
        String originValue = origin;
        buffer.append("<origin attribute=\"true\" type=\"string\">");
        if (originValue != null)
        {
            buffer.append(origin);
        } else
        {
            buffer.append("");
        }
        buffer.append("</origin>");
        if (premiumPlacement)
        {
            buffer.append("<premium-placement attribute=\"false\">");
            buffer.append("</premium-placement>");
        }
        if (searchQueryEventId != null)
        {
            buffer.append("<search-query-event-id attribute=\"true\" type=\"int32\">");
            buffer.append(searchQueryEventId.intValue());
            buffer.append("</search-query-event-id>");
        }
        // Cookies come last here, after all scalar elements, whereas toElement interleaves them in
        // alphabetical tag order, so child order differs between the two outputs.
        if (goldenCookie != null)
        {
            buffer.append(goldenCookie.toXmlString());
        }
        if (placeEventCookie != null)
        {
            buffer.append(placeEventCookie.toXmlString());
        }
        if (poiAttributeCookie != null)
        {
            buffer.append(poiAttributeCookie.toXml());
        }
        buffer.append("</analytics-event-place>");
        return buffer.toString();
    }
}
