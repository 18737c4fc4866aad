/*
 * Holds optional fields for a map-tile source query and renders them in two forms: a TpsElement
 * tree from toTpsNode and an XML string from toXmlString. A null Integer field is left out of both
 * forms. The boolean flags become empty child elements only when true. The forms differ for
 * language: the node omits it when it is null, but the XML always writes a language element, which
 * is empty when unset.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.IntegerAttribute;
import com.jalnetec.tps.attrio.StringAttribute;

public class MapTileSourceQuery
{
    private static final int queryTypeCode = 61;
    private static final int queryVersionCode = 15;

    /**
     * Null means unset. Each setter accepts null to clear its field again.
     */
    private java.lang.String language = null;
    private java.lang.Integer screenHeight = null;
    private java.lang.Integer screenResolution = null;
    private java.lang.Integer screenWidth = null;

    /**
     * The flags are sent as presence-only elements, so false produces no element at all.
     */
    private boolean wantExtendedMaps = false;
    private boolean wantSharedMaps = false;

    public MapTileSourceQuery()
    {

    }

    public TpsElement toTpsNode()
    {
        TpsElement node = new TpsElement("maptile-source-query");

        if (language != null)
        {
            StringAttribute.add(node, "language", language);
        }
        if (screenHeight != null)
        {
            IntegerAttribute.add(node, "screen-height", screenHeight);
        }
        if (screenResolution != null)
        {
            IntegerAttribute.add(node, "screen-resolution" , screenResolution);
        }
        if (screenWidth != null)
        {
            IntegerAttribute.add(node, "screen-width", screenWidth);
        }
        if (wantExtendedMaps)
        {
            // The result is not kept, so the code relies on the two-argument constructor to attach
            // the empty element under node.
            new TpsElement("want-extended-maps", node);
        }
        if (wantSharedMaps)
        {
            new TpsElement("want-shared-maps", node);
        }

        return node;
    }

    public Integer getScreenHeight()
    {
        return screenHeight;
    }

    public Integer getScreenResolution()
    {
        return screenResolution;
    }

    public Integer getScreenWidth()
    {
        return screenWidth;
    }

    public boolean isWantExtendedMaps()
    {
        return wantExtendedMaps;
    }

    public boolean isWantSharedMaps()
    {
        return wantSharedMaps;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setWantExtendedMaps(boolean wantExtendedMaps)
    {
        this.wantExtendedMaps = wantExtendedMaps;
    }

    public void setWantSharedMaps(boolean wantSharedMaps)
    {
        this.wantSharedMaps = wantSharedMaps;
    }

    public String getLanguage()
    {
        return language;
    }

    public String toXmlString()
    {
        // Builds the same elements as toTpsNode by hand, in the order language, screen-height,
        // screen-resolution, screen-width, then the flags. For example, language "en" and
        // screenWidth 480 give <maptile-source-query attribute="false"><language attribute="true"
        // type="string">en</language><screen-width attribute="true"
        // type="int32">480</screen-width></maptile-source-query>.
        StringBuffer xml = new StringBuffer();
        // << start node
        xml.append("<maptile-source-query");
        xml.append(" attribute=\"" + false + "\"");
        xml.append('>');

        // Only the text of language is guarded, so the element is written even when language is
        // null, as <language ...></language>.
        java.lang.String tempString = language;
        // << start attribute
        xml.append("<language");
        xml.append(" attribute=\"" + true + "\"");
        xml.append(" type=\"string\"");
        xml.append('>');
        // < attribute value
        if (tempString != null)
        {
            xml.append(language);
        }
        else
        {
            xml.append("");
        }
        // > attribute
        xml.append("</language>");

        if (screenHeight != null)
        {
            // << start attribute
            xml.append("<screen-height");
            xml.append(" attribute=\"" + true + "\"");
            xml.append(" type=\"int32\"");
            xml.append('>');
            // < attribute value
            xml.append(screenHeight.intValue());
            // > attribute
            xml.append("</screen-height>");
        }

        if (screenResolution != null)
        {
            // << start attribute
            xml.append("<screen-resolution");
            xml.append(" attribute=\"" + true + "\"");
            xml.append(" type=\"int32\"");
            xml.append('>');
            // < attribute value
            xml.append(screenResolution.intValue());
            // > attribute
            xml.append("</screen-resolution>");
        }

        if (screenWidth != null)
        {
            // << start attribute
            xml.append("<screen-width");
            xml.append(" attribute=\"" + true + "\"");
            xml.append(" type=\"int32\"");
            xml.append('>');
            // < attribute value
            xml.append(screenWidth.intValue());
            // > attribute
            xml.append("</screen-width>");
        }

        if (wantExtendedMaps)
        {
            // << start node
            xml.append("<want-extended-maps");
            xml.append(" attribute=\"" + false + "\"");
            xml.append('>');
            // > node
            xml.append("</want-extended-maps>");
        }

        if (wantSharedMaps)
        {
            // << start node
            xml.append("<want-shared-maps");
            xml.append(" attribute=\"" + false + "\"");
            xml.append('>');
    
            // > node
            xml.append("</want-shared-maps>");
        }

        // > node
        xml.append("</maptile-source-query>");
        return xml.toString();
    }

    public void setScreenHeight(Integer screenHeight)
    {
        this.screenHeight = screenHeight;
    }

    public void setScreenResolution(Integer screenResolution)
    {
        this.screenResolution = screenResolution;
    }

    public void setScreenWidth(Integer screenWidth)
    {
        this.screenWidth = screenWidth;
    }

}
