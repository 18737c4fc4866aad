package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrInt;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Holds one place analytics event and converts it to and from a TPS element and to an XML string.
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
    private java.lang.Integer index;
    private java.lang.Integer searchQueryEventId;
    private PoiAttributeCookie poiAttributeCookie;

    private static final int MIN_PARSE_DEPTH = 0xf;

    private static final int MAX_PARSE_DEPTH = 0x6;

    /**
     * A null node gives null. Each flag is true only when its child element exists. Absent child
     * elements are passed on to the cookie parsers as they are.
     */
    public static AnalyticsEventPlace fromElement(TpsNode tpsnode)
    {
        if (tpsnode == null)
        {
            return null;
        } else
        {
            AnalyticsEventPlace analyticseventplace = new AnalyticsEventPlace();
            analyticseventplace.setEnhancedPoi(AttrChild.hasChild(tpsnode, "enhanced-poi"));
            analyticseventplace.setGoldenCookie(GoldenCookie.fromElement(AttrChild.getChild(tpsnode, "golden-cookie")));
            analyticseventplace.setGpsBased(AttrChild.hasChild(tpsnode, "gps-based"));
            analyticseventplace.setId(AttrStrings.getString(tpsnode, "id"));
            // The index is set only when the attribute exists, so otherwise it stays null and
            // toElement omits it again.
            if (tpsnode.hasAttr("index"))
            {
                analyticseventplace.setIndex(new Integer(AttrInt.getInt(tpsnode, "index")));
            }
            analyticseventplace.setOrigin(AttrStrings.getString(tpsnode, "origin"));
            analyticseventplace.setPlaceEventCookie(PlaceEventCookie.parse(AttrChild.getChild(tpsnode, "place-event-cookie")));
            analyticseventplace.setPoiAttributeCookie(PoiAttributeCookie.fromTps(AttrChild.getChild(tpsnode, "poi-attribute-cookie")));
            analyticseventplace.setPremiumPlacement(AttrChild.hasChild(tpsnode, "premium-placement"));
            if (tpsnode.hasAttr("search-query-event-id"))
            {
                analyticseventplace.setSearchQueryEventId(new Integer(AttrInt.getInt(tpsnode, "search-query-event-id")));
            }
            return analyticseventplace;
        }
    }

    /**
     * Booleans become empty child elements, written only when true. Null fields are left out, so
     * the result parses back through fromElement with the same values.
     */
    public TpsElement toElement()
    {
        TpsElement tpselement = new TpsElement("analytics-event-place");
        if (enhancedPoi)
        {
            // The returned element is not kept, so the child is attached only through the parent
            // argument.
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

    public void setGoldenCookie(GoldenCookie goldencookie)
    {
        goldenCookie = goldencookie;
    }

    public void setPoiAttributeCookie(PoiAttributeCookie poiattributecookie)
    {
        poiAttributeCookie = poiattributecookie;
    }

    public void setPlaceEventCookie(PlaceEventCookie placeeventcookie)
    {
        placeEventCookie = placeeventcookie;
    }

    public void setGpsBased(boolean flag)
    {
        gpsBased = flag;
    }

    public void setPremiumPlacement(boolean flag)
    {
        premiumPlacement = flag;
    }

    public void setId(String s)
    {
        id = s;
    }

    public void setOrigin(String s)
    {
        origin = s;
    }

    public void setIndex(java.lang.Integer integer)
    {
        index = integer;
    }

    public void setEnhancedPoi(boolean flag)
    {
        enhancedPoi = flag;
    }

    public void setSearchQueryEventId(java.lang.Integer integer)
    {
        searchQueryEventId = integer;
    }

    /**
     * This differs from toElement. Id and origin are always written, as empty elements when null.
     * The flags and values come first and the cookies last, in their own order.
     */
    public String toXml()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("<analytics-event-place attribute=\"false\">");
        if (enhancedPoi)
        {
            stringbuffer.append("<enhanced-poi attribute=\"false\">");
            stringbuffer.append("</enhanced-poi>");
        }
        if (gpsBased)
        {
            stringbuffer.append("<gps-based attribute=\"false\">");
            stringbuffer.append("</gps-based>");
        }
        String s = id;
        stringbuffer.append("<id attribute=\"true\" type=\"string\">");
        if (s != null)
        {
            stringbuffer.append(id);
        } else
        {
            stringbuffer.append("");
        }
        stringbuffer.append("</id>");
        if (index != null)
        {
            stringbuffer.append("<index attribute=\"true\" type=\"int32\">");
            stringbuffer.append(index.intValue());
            stringbuffer.append("</index>");
        }
        String originValue = origin;
        stringbuffer.append("<origin attribute=\"true\" type=\"string\">");
        if (originValue != null)
        {
            stringbuffer.append(origin);
        } else
        {
            stringbuffer.append("");
        }
        stringbuffer.append("</origin>");
        if (premiumPlacement)
        {
            stringbuffer.append("<premium-placement attribute=\"false\">");
            stringbuffer.append("</premium-placement>");
        }
        if (searchQueryEventId != null)
        {
            stringbuffer.append("<search-query-event-id attribute=\"true\" type=\"int32\">");
            stringbuffer.append(searchQueryEventId.intValue());
            stringbuffer.append("</search-query-event-id>");
        }
        if (goldenCookie != null)
        {
            stringbuffer.append(goldenCookie.toXmlString());
        }
        if (placeEventCookie != null)
        {
            stringbuffer.append(placeEventCookie.toXmlString());
        }
        if (poiAttributeCookie != null)
        {
            stringbuffer.append(poiAttributeCookie.toXml());
        }
        stringbuffer.append("</analytics-event-place>");
        return stringbuffer.toString();
    }
}
